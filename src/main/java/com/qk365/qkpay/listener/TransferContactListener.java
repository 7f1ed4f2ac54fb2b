package com.qk365.qkpay.listener;

import com.qk365.qkpay.entity.TransferContact;

/**
 * Told that the contact at a position of the transfer list changed (its amount was typed).
 */
public interface TransferContactListener {
    void onContactPicked(int position, TransferContact transferContact);
}
