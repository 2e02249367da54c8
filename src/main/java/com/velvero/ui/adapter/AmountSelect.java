/*
 * Mutable holder pairing an integer amount with its display text and a selection flag.
 */
package com.velvero.ui.adapter;

public class AmountSelect {
    public int amount;
    public String amountText;
    public boolean  selected;

    public AmountSelect(int amount, String amountText, boolean selected) {
        this.amount = amount;
        this.amountText = amountText;
        this.selected = selected;
    }

    public AmountSelect() {
    }
}
