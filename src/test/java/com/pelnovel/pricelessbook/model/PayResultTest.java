package com.pelnovel.pricelessbook.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The status of an Alipay result string, which decides whether the app confirms the order. */
public class PayResultTest {

    @Test
    public void theStatusIsReadFromItsPartWhereverItStands() {
        assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}")
                .getResultStatus());
        assertEquals("6001", new PayResult("memo={用户取消};resultStatus={6001};result={}").getResultStatus());
        assertNull(new PayResult("memo={};result={}").getResultStatus());
        assertNull(new PayResult(null).getResultStatus());
    }
}
