/*
 * Holds one card's catalogue data as plain mutable strings, with a getter and setter for each
 * field and a constructor that takes all of them.
 */
package com.dalvavia.call2zconn;

public class CardItem {
    private String card_name;
    private String card_id;
    private String card_status;
    private String curr_name;
    /**
     * Discount, charge and amount are kept as text, so callers must parse them before doing
     * arithmetic. discount_type is stored apart from the discount value.
     */
    private String card_discount;
    private String card_charge;
    private String discount_type;
    private String card_details;
    /**
     * card_image and card_image_url are independent fields, and setting one never changes the
     * other.
     */
    private String card_image;
    private String card_image_url;
    private String card_operator;
    private String card_amount;


    /**
     * Arguments are assigned in declaration order. Since all twelve are strings, swapping two
     * positions still compiles but stores values in the wrong fields.
     */
    public CardItem(String card_name, String card_id, String card_status, String curr_name, String card_discount, String card_charge, String discount_type, String card_details, String card_image, String card_image_url, String card_operator, String card_amount) {
        this.card_name = card_name;
        this.card_id = card_id;
        this.card_status = card_status;
        this.curr_name = curr_name;
        this.card_discount = card_discount;
        this.card_charge = card_charge;
        this.discount_type = discount_type;
        this.card_details = card_details;
        this.card_image = card_image;
        this.card_image_url = card_image_url;
        this.card_operator = card_operator;
        this.card_amount = card_amount;
    }

    /**
     * Getters return the stored reference as it is, and setters replace it without checks, so any
     * field may hold null.
     */
    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getCard_status() {
        return card_status;
    }

    public void setCard_status(String card_status) {
        this.card_status = card_status;
    }

    public String getCurr_name() {
        return curr_name;
    }

    public void setCurr_name(String curr_name) {
        this.curr_name = curr_name;
    }

    public String getCard_discount() {
        return card_discount;
    }

    public void setCard_discount(String card_discount) {
        this.card_discount = card_discount;
    }

    public String getCard_charge() {
        return card_charge;
    }

    public void setCard_charge(String card_charge) {
        this.card_charge = card_charge;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public String getCard_details() {
        return card_details;
    }

    public void setCard_details(String card_details) {
        this.card_details = card_details;
    }

    public String getCard_image() {
        return card_image;
    }

    public void setCard_image(String card_image) {
        this.card_image = card_image;
    }

    public String getCard_image_url() {
        return card_image_url;
    }

    public void setCard_image_url(String card_image_url) {
        this.card_image_url = card_image_url;
    }

    public String getCard_operator() {
        return card_operator;
    }

    public void setCard_operator(String card_operator) {
        this.card_operator = card_operator;
    }

    public String getCard_amount() {
        return card_amount;
    }

    public void setCard_amount(String card_amount) {
        this.card_amount = card_amount;
    }
}
