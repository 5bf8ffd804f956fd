/*
 * Collects changes to a cart in three lists: items to add, quantity updates keyed by cart entry
 * id, and ids to delete, plus a client_id string. All three lists start empty rather than null,
 * and each setter replaces its list wholesale. Only addUpdateItem builds entries itself, merging
 * repeated ids into one entry. AddItem and updateItem are inner, non-static classes, so each
 * instance is tied to an enclosing ShoppingCartModify.
 */
package com.hj.ibar.bean.req;

import java.util.ArrayList;

public class ShoppingCartModify {
    private ArrayList<AddItem> addArray = new ArrayList<AddItem>();
    private ArrayList<updateItem> updateArray = new ArrayList<updateItem>();
    /**
     * Ids are plain Integers with no duplicate check, so adding 7 twice leaves two entries.
     */
    private ArrayList<Integer> deleteArray = new ArrayList<Integer>();

    public void addAddItem() {
    }

    /**
     * An entry already held for shop_cart_id takes the new number; only a new id appends one, so
     * two calls for shop_cart_id 5 leave one item in updateArray.
     */
    public void addUpdateItem(int shop_cart_id, int number) {
        updateItem find_item = null;
        // The loop has no break, so if setUpdateArray stored a list holding two entries for the
        // same id, the last one is the entry that gets updated.
        for (updateItem item : updateArray) {
            if (item.getShop_cart_id() == shop_cart_id) {
                find_item = item;
            }
        }
        // If setUpdateArray has stored null, the loop above already throws NullPointerException
        // before this point.
        if (null == find_item) {
            // Inner-class creation binds the new item to this object.
            find_item = new updateItem();
            updateArray.add(find_item);
        }
        find_item.setShop_cart_id(shop_cart_id);
        find_item.setNumber(number);
    }

    public class AddItem {
        private int bar_goods_id;
        private int number;

        public int getBar_goods_id() {
            return bar_goods_id;
        }

        public void setBar_goods_id(int bar_goods_id) {
            this.bar_goods_id = bar_goods_id;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }

    /**
     * Pairs a cart entry id with its new quantity; addUpdateItem keeps one entry per id.
     */
    public class updateItem {
        private int number;
        private int shop_cart_id;

        public int getShop_cart_id() {
            return shop_cart_id;
        }

        public void setShop_cart_id(int shop_cart_id) {
            this.shop_cart_id = shop_cart_id;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }

    public ArrayList<AddItem> getAddArray() {
        return addArray;
    }

    public void setAddArray(ArrayList<AddItem> addArray) {
        this.addArray = addArray;
    }

    public ArrayList<updateItem> getUpdateArray() {
        return updateArray;
    }

    public void setUpdateArray(ArrayList<updateItem> updateArray) {
        this.updateArray = updateArray;
    }

    public ArrayList<Integer> getDeleteArray() {
        return deleteArray;
    }

    public void setDeleteArray(ArrayList<Integer> deleteArray) {
        this.deleteArray = deleteArray;
    }

    /**
     * Declared after the accessors but an ordinary field; it stays null until setClient_id is
     * called.
     */
    private String client_id;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }
}
