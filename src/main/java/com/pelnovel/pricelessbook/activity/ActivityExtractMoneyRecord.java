/*
 * Shows the withdrawal history in a pull-to-refresh list. The adapter's loadingPageData starts
 * MyAsyncTask, which fetches the records, deserializes the "payTypeList" array into ExtractRecord
 * objects and hands them to the adapter, or reports the failure. Each row shows weekday, month and
 * day, amount, status, and channel with account. ExtractRecord turns its numeric status and type
 * codes into display labels.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestMoney;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 账户提现 列表
 *
 */
public class ActivityExtractMoneyRecord extends BaseActivity {

	MyViewFrameLayoutPullRefreshListView mPullRefreshListView;
	MyAdapter mAdapter;
	/**
	 * Handed to the adapter, which renders rows from this list.
	 */
	List<ExtractRecord> listData = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_extract_money_record);
		mPullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter(mPullRefreshListView, listData);
		// The record request below takes no page arguments, so every load brings the whole list in
		// one response.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		mPullRefreshListView.setPullRefreshAdapter(mAdapter);

	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	class MyAdapter extends PullRefreshAdapter<ExtractRecord> {

		public MyAdapter(ViewFrameLayoutPullRefresh pullRefreshFrameLayout, List<ExtractRecord> listData) {
			super(pullRefreshFrameLayout, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			ViewHolder holder;
			// A row view is inflated once and its holder is stored as the tag, so recycled views
			// skip the injection step.
			if ( convertView == null ) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_extract_money_record, parent, false);
				Injector.injecting(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ExtractRecord extractRecord = (ExtractRecord) getItem(position);
			holder.textDateWeek.setText(getWeek(extractRecord));
			// The Formatter conversions tm and td give a two-digit month and day, as in 03月05日.
			holder.textDateMonth.setText(getUtilDateTime().formatDate("%1$tm月%1$td日", extractRecord.date));
			// Keeps at most one decimal and drops a zero fraction: 12.34 becomes 12.3元 and 100.0
			// becomes 100元.
			holder.textMoney.setText(new DecimalFormat("#.#元").format(extractRecord.money));
			holder.textStatus.setText(extractRecord.statusName());
			holder.textInfo.setText(extractRecord.getInfo());
			return convertView;
		}

		/**
		 * Reads the weekday of the record time in the default time zone. Calendar.SUNDAY is 1, so
		 * a Sunday record gives 周日.
		 */
		String getWeek(ExtractRecord extractRecord) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getDefault());
			calendar.setTimeInMillis(extractRecord.date);
			int index = calendar.get(Calendar.DAY_OF_WEEK);
			switch (index) {
				case Calendar.SUNDAY: return "周日";
				case Calendar.MONDAY: return "周一";
				case Calendar.TUESDAY: return "周二";
				case Calendar.WEDNESDAY: return "周三";
				case Calendar.THURSDAY: return "周四";
				case Calendar.FRIDAY: return "周五";
				case Calendar.SATURDAY: return "周六";
			}
			return "";
		}

		class MyAsyncTask extends RequestAsyncTask {

			int currentPage;
			int pageSize;

			List<ExtractRecord> records;

			public MyAsyncTask(int currentPage, int pageSize) {
				this.currentPage = currentPage;
				this.pageSize = pageSize;
			}

			@Override
			protected HttpResponse doInBackground(String[] params) {
				RequestMoney requestMoney = new RequestMoney(getActivity());
				try {
					// Called without currentPage or pageSize, so each load fetches the full
					// history.
					HttpResponse response = requestMoney.getExtractMoneyRecord();
					if ( response.isSuccess() ) {
						records = getJSONSerializer().deSerialize(response.getJsonDataList("payTypeList"), ExtractRecord.class);
					}
					return response;
				} catch ( Exception e ) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				// On failure the error is shown first, then the adapter gets the exception so it
				// can end its loading state.
				if ( response.isSuccess() ) {
					mAdapter.onLoadingSuccess(records);
				} else {
					sendTop(response);
					mAdapter.onLoadingFail(response.getException());
				}
			}
		}

		/**
		 * Row widgets, bound by id from the item layout through Injector.
		 */
		class ViewHolder {
			@InjectId(id = R.id.id_0) MyFontTextView textDateWeek;
			@InjectId(id = R.id.id_1) MyFontTextView textDateMonth;
			@InjectId(id = R.id.id_2) MyFontTextView textMoney;
			@InjectId(id = R.id.id_3) MyFontTextView textStatus;
			@InjectId(id = R.id.id_4) MyFontTextView textInfo;
		}
	}

	/**
	 * One withdrawal record. date holds epoch milliseconds, used by both getWeek and the month/day
	 * format.
	 */
	@JSONEntity
	public static class ExtractRecord {
		@JSONField(name = "id") String id;
		@JSONField(name = "createTime", type = 2) Long date;
		@JSONField(name = "number") String extractAccount;
		@JSONField(name = "money", type = 4) Double money;
		@JSONField(name = "type", type = 5) Integer extractType;
		@JSONField(name = "status", type = 5) Integer status;

		/**
		 * Codes 1 to 4 map to submitted, awaiting payment, rejected and succeeded; null or any
		 * other code gives 无效记录.
		 */
		public String statusName() {
			if ( this.status == null ) return "无效记录";
			switch ( this.status ) {
				case 1: return "已提交";
				case 2: return "等待到账";
				case 3: return "审核不通过";
				case 4: return "提现成功";
			}
			return "无效记录";
		}

		/**
		 * For type 1 and account 12345 this gives "支付宝: 12345"; for an unknown type it gives ":
		 * 12345".
		 */
		public String getInfo() {
			return String.format("%1$s: %2$s", typeName(), extractAccount);
		}

		public String typeName() {
			if ( this.extractType == null ) return "";
			switch ( this.extractType ) { // 提现类型：1支付宝 2微信 3银行卡
				case 1: return "支付宝";
				case 2: return "微信";
				case 3: return "银行卡";
			}
			return "";
		}

	}
}
