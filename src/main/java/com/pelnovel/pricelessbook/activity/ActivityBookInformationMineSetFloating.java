/*
 * A form for setting a book's lending and sale terms. It has five groups of option views (sex,
 * rent, deadline, deposit, sale), and each group acts like a radio group. Each onClick handler
 * stores the clicked view's String tag in a field, marks only the option with an equal tag as
 * selected, and shows a price input only when the paid option is chosen. initializingData applies
 * the defaults through those same handlers. onClickPositive checks the choices, stores the trimmed
 * price texts and starts SetFloatingAsyncTask, which converts the values and calls
 * RequestBookRoom.setBookFloating. On success the activity finishes with RESULT_OK.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.Locale;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontActionProcessButton;
import com.pelnovel.pricelessbook.view.MyFontMaterialEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

public class ActivityBookInformationMineSetFloating extends BaseActivity {
	String bookId;

	@InjectId(id = R.id.id_0)
	MyFontTextView textSexAll;
	@InjectId(id = R.id.id_1)
	MyFontTextView textSexMale;
	@InjectId(id = R.id.id_2)
	MyFontTextView textSexFemale;

	@InjectId(id = R.id.id_3)
	MyFontTextView textRentFree;
	@InjectId(id = R.id.id_4)
	MyFontTextView textRentPay;

	@InjectId(id = R.id.id_5)
	MyFontMaterialEditText editRentPrice;

	@InjectId(id = R.id.id_6)
	MyFontTextView textDate3;
	@InjectId(id = R.id.id_7)
	MyFontTextView textDate7;
	@InjectId(id = R.id.id_8)
	MyFontTextView textDate10;
	@InjectId(id = R.id.id_9)
	MyFontTextView textDate15;
	@InjectId(id = R.id.id_10)
	MyFontTextView textDate25;
	@InjectId(id = R.id.id_11)
	MyFontTextView textDate30;

	@InjectId(id = R.id.id_12)
	MyFontTextView textDepositPay;
	@InjectId(id = R.id.id_13)
	MyFontTextView textDepositFree;

	@InjectId(id = R.id.id_14)
	MyFontMaterialEditText editDepositPrice;

	@InjectId(id = R.id.id_15)
	MyFontTextView textSellAble;
	@InjectId(id = R.id.id_16)
	MyFontTextView textSellUnable;

	@InjectId(id = R.id.id_17)
	MyFontMaterialEditText editSellPrice;

	@InjectId(id = R.id.id_18)
	MyFontActionProcessButton button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Uses the same extra key as the other book-information screens; bookId stays null
			// when there are no extras.
			bookId = extras.getString("com.dalvoro.framework.common.ID");
		}
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_information_mine_set_floating);
		// initializingData must run after this call, because the click handlers it calls use the
		// injected view fields.
		Injector.injecting(this);
	}

	@Override
	protected void initializingData() {
		// Defaults: all sexes, the free rent and deposit options, textDate15 and not for sale.
		// Going through the click handlers also sets every tag field and hides the price inputs.
		onClickSex(textSexAll);
		onClickRent(textRentFree);
		onClickDeposit(textDepositFree);
		onClickDate(textDate15);
		onClickSell(textSellUnable);
	}

	String tagSex;

	public void onClickSex(View view) {
		// The tag must be a String or the cast fails, and a null tag throws on equals. Selection
		// is by tag equality, so two views with the same tag would both appear selected.
		tagSex = (String) view.getTag();
		textSexAll.setSelected(tagSex.equals(textSexAll.getTag()));
		textSexMale.setSelected(tagSex.equals(textSexMale.getTag()));
		textSexFemale.setSelected(tagSex.equals(textSexFemale.getTag()));
	}

	String tagRent;

	public void onClickRent(View view) {
		tagRent = (String) view.getTag();
		textRentFree.setSelected(tagRent.equals(textRentFree.getTag()));
		textRentPay.setSelected(tagRent.equals(textRentPay.getTag()));
		// The rent price field is visible only for the paid option. Text left in the hidden field
		// is not read, because onClickPositive reads it only while the pay tag is chosen.
		editRentPrice.setVisibility(tagRent.equals(textRentPay.getTag()) ? View.VISIBLE : View.GONE);
	}

	String tagDate;

	public void onClickDate(View view) {
		// The date tag is later parsed with Integer.valueOf, so these tags must be numeric
		// strings. For example, a tag of "15" becomes a deadline of 15.
		tagDate = (String) view.getTag();
		textDate3.setSelected(tagDate.equals(textDate3.getTag()));
		textDate7.setSelected(tagDate.equals(textDate7.getTag()));
		textDate10.setSelected(tagDate.equals(textDate10.getTag()));
		textDate15.setSelected(tagDate.equals(textDate15.getTag()));
		textDate25.setSelected(tagDate.equals(textDate25.getTag()));
		textDate30.setSelected(tagDate.equals(textDate30.getTag()));
	}

	String tagDeposit;

	public void onClickDeposit(View view) {
		tagDeposit = (String) view.getTag();
		textDepositPay.setSelected(tagDeposit.equals(textDepositPay.getTag()));
		textDepositFree.setSelected(tagDeposit.equals(textDepositFree.getTag()));
		editDepositPrice.setVisibility(tagDeposit.equals(textDepositPay.getTag()) ? View.VISIBLE : View.GONE);
	}

	String tagSell;

	public void onClickSell(View view) {
		tagSell = (String) view.getTag();
		textSellAble.setSelected(tagSell.equals(textSellAble.getTag()));
		textSellUnable.setSelected(tagSell.equals(textSellUnable.getTag()));
		editSellPrice.setVisibility(tagSell.equals(textSellAble.getTag()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Set by onClickPositive and read by the background task; null means that option is free or
	 * not for sale.
	 */
	String priceRentS;
	String priceDepositS;
	String priceSellS;

	public void onClickPositive(View view) {
		// Each check shows an alert and returns before anything is sent, and the order of the
		// checks decides which message the user sees first.
		if (tagSex == null) {
			alert("请选择可借阅性别", new DialogGenerator.DialogListenerAlert[0]);
			return;
		}
		if (tagRent == null) {
			alert("请选择借阅费用", new DialogGenerator.DialogListenerAlert[0]);
			return;
		}
		// A paid rent needs non-empty trimmed text. The text is not checked as a number here; a
		// non-numeric value fails later in Double.valueOf.
		if (tagRent.equals(textRentPay.getTag())) {
			priceRentS = editRentPrice.getText().toString().trim();
			if ("".equals(priceRentS)) {
				alert("请输入借阅费用(元/次)", new DialogGenerator.DialogListenerAlert[0]);
				return;
			}
		} else {
			// Reset to null so that a price from an earlier submit is not sent when the free
			// option is now chosen.
			priceRentS = null;
		}
		if (tagDate == null) {
			alert("请选择借阅期限", new DialogGenerator.DialogListenerAlert[0]);
			return;
		}
		if (tagDeposit == null) {
			alert("请选择借阅押金", new DialogGenerator.DialogListenerAlert[0]);
			return;
		}
		if (tagDeposit.equals(textDepositPay.getTag())) {
			priceDepositS = editDepositPrice.getText().toString().trim();
			if ("".equals(priceDepositS)) {
				alert("请输入借阅押金(元)", new DialogGenerator.DialogListenerAlert[0]);
				return;
			}
		} else {
			priceDepositS = null;
		}
		if (tagSell == null) {
			alert("请选择出售情况", new DialogGenerator.DialogListenerAlert[0]);
			return;
		}
		if (tagSell.equals(textSellAble.getTag())) {
			priceSellS = editSellPrice.getText().toString().trim();
			if ("".equals(priceSellS)) {
				alert("请输入出售价格(元)", new DialogGenerator.DialogListenerAlert[0]);
				return;
			}
		} else {
			priceSellS = null;
		}
		// The task reads the fields set above when it runs, not values captured at this point.
		executeAsyncTask(new SetFloatingAsyncTask(getActivity()), new String[0]);
	}

	class SetFloatingAsyncTask extends RequestAsyncTaskDialog {
		public SetFloatingAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom requestBookRoom = new RequestBookRoom(getActivity());
			try {
				// Prices are rounded to one decimal place
				Double priceRent = priceRentS == null ? null : Double.valueOf(String.format(Locale.US, "%1$.1f",
				        Double.valueOf(priceRentS)));
				Integer deadline = tagDate == null ? null : Integer.valueOf(tagDate);
				Double priceDeposit = priceDepositS == null ? null : Double.valueOf(String.format(Locale.US, "%1$.1f",
				        Double.valueOf(priceDepositS)));
				Double priceSell = priceSellS == null ? null : Double.valueOf(String.format(Locale.US, "%1$.1f",
				        Double.valueOf(priceSellS)));
				return requestBookRoom.setBookFloating(getAccount().getId(), bookId, tagSex, priceRent, deadline,
				        priceDeposit, priceSell);
			} catch (Exception e) {
				e.printStackTrace();
				// A NumberFormatException from a non-numeric price is caught here and returned as
				// an exception response.
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			// On failure the screen stays open with its values kept, so the user can correct them
			// and submit again.
			if (result.isSuccess()) {
				MyToast.sendTop(getActivity(), result);
				// RESULT_OK lets the activity that started this one see that the terms were saved.
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

}
