/*
 * Wraps a list of TransferContact entries. The getter returns the stored list itself, which is
 * null until set.
 */
package com.qk365.qkpay.entity;

import java.util.ArrayList;

public class FundsTransferContacts {
    private ArrayList<TransferContact> FundsTransferContacts;

    public ArrayList<TransferContact> getFundsTransferContacts() {
        return FundsTransferContacts;
    }

    public void setFundsTransferContacts(ArrayList<TransferContact> fundsTransferContacts) {
        FundsTransferContacts = fundsTransferContacts;
    }
}
