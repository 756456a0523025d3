/*
 * Serializable record of one cart item: its goods id, owning shop id and unit price.
 */
package com.renlenor.winemall.bean;

import java.io.Serializable;

public class CarGoodsBean implements Serializable {
    //商品id
    private String goodsId;

    //该购物车所属的商家
    private String shop_id;

    //购物车当下单件商品的价格
    private double price;

}
