package com.velvero.enity;

import java.util.List;

/**
 * Pairs a list of OrderDetailEntity with a list of CardOrderRsp. Both lists are stored as the
 * references passed in.
 */
public class OrderCard {

    public OrderCard(List<OrderDetailEntity> orderDetailEntities, List<CardOrderRsp> cardLists) {
        this.orderDetailEntities = orderDetailEntities;
        this.cardLists = cardLists;
    }

    private List<OrderDetailEntity> orderDetailEntities;

    private List<CardOrderRsp> cardLists;

    /**
     * Leaves both lists null until the setters are called.
     */
    public OrderCard() {
    }

    public List<OrderDetailEntity> getOrderDetailEntities() {
        return orderDetailEntities;
    }

    public void setOrderDetailEntities(List<OrderDetailEntity> orderDetailEntities) {
        this.orderDetailEntities = orderDetailEntities;
    }

    public List<CardOrderRsp> getCardLists() {
        return cardLists;
    }

    public void setCardLists(List<CardOrderRsp> cardLists) {
        this.cardLists = cardLists;
    }
}
