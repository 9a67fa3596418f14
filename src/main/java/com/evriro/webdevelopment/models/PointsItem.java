/*
 * A plain Serializable holder whose fields all start as "". TransactionListAdapter treats flag "1"
 * as a credit and anything else as a debit.
 */
package com.evriro.webdevelopment.models;

import java.io.Serializable;

/** One points transaction or one points rule. */
public class PointsItem implements Serializable {
    public String id = "", points = "", type = "", remark = "", score = "", flag = "", status = "";
    private String date = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
