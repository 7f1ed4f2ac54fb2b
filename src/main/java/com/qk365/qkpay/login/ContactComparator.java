/*
 * Orders transfer contacts by their sort letters: "@" groups come first, "#" groups come last, and
 * every other letter follows natural string order.
 */
package com.qk365.qkpay.login;

import com.qk365.qkpay.entity.TransferContact;

import java.util.Comparator;

public class ContactComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so any element that is not a TransferContact throws
        // ClassCastException here.
        return compareContacts((TransferContact) o1, (TransferContact) o2);
    }

    public int compareContacts(TransferContact contact1, TransferContact contact2) {
        // Equal letters tie, which also covers two "@" or two "#" entries.
        if (contact1.getSortLetters().equals(contact2.getSortLetters())) {
            return 0;
        } else if (contact1.getSortLetters().equals("@") || contact2.getSortLetters().equals("#")) {
            return -1;
        } else if (contact1.getSortLetters().equals("#") || contact2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return contact1.getSortLetters().compareTo(contact2.getSortLetters());
        }
    }

}
