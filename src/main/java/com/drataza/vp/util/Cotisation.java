/*
 * Represents one membership period, identified by an id and holding start and end dates as plain
 * strings. It counts as active once an order id is attached. Equality, hashing and ordering look
 * only at the id, so two objects with the same id but different dates or orders match in sets and
 * sort together.
 */
package com.drataza.vp.util;

public class Cotisation implements Comparable<Object> {
    private String __id;
    private String __orderId;
    private String __startDate;
    private String __endDate;

    public Cotisation(String id, String startDate, String endDate) {
        __id = id;
        __startDate = startDate;
        __endDate = endDate;
    }
    

    public void setOrderId(String id) {
        __orderId = id;
    }
    public String getOrderId() {
        return __orderId;
    }
    
    /**
     * Active only while an order id is set, so setOrderId(null) makes it inactive again.
     */
    public boolean isActive() {
        return __orderId != null;
    }

    @Override
    public int compareTo(Object o) {
        // Equal ids give 0, and other ids sort by string order, e.g. "A1" before "B2". Any
        // argument that is not a Cotisation gives -1 through the caught cast failure.
        if (equals(o)) {
            return 0;
        }
        try {
            Cotisation cot = (Cotisation)o;
            return __id.compareTo(cot.__id);
        } catch (Exception e) {
            return -1;
        }
    };
    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return __id == null ? 0 : __id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        
        // A failed cast or a null id on this object is caught and reported as not equal.
        try {
            Cotisation cot = (Cotisation)o;
            if (__id.equals(cot.__id)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public String getId() {
        return __id;
    }
    
    public String getStartDate() {
        return __startDate;
    }
    
    public String getEndDate() {
        return __endDate;
    }
    
    public void setStartDate(String date) {
        __startDate = date;
    }
    
    public void setEndDate(String date) {
        __endDate = date;
    }
    @Override
    public String toString() {
        return "Cotisation[id="+__id+", order_id='"+__orderId+"', start_date='"+__startDate+"', end_date='"+__endDate+"']";
    }
}
