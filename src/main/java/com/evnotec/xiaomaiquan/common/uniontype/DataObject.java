package com.evnotec.xiaomaiquan.common.uniontype;

/**
 * An item of a union type list plus up to two extra objects and one extra flag that the item's
 * provider reads (the put methods return this, for chaining).
 */
public class DataObject<T> {

    public final T object;

    private Object mExtObject1;
    private Object mExtObject2;
    private Boolean mExtBoolean1;

    public DataObject(T object) {
        this.object = object;
    }

    public DataObject<T> putExtObjectObject1(Object extObject1) {
        mExtObject1 = extObject1;
        return this;
    }

    public DataObject<T> putExtObjectObject2(Object extObject2) {
        mExtObject2 = extObject2;
        return this;
    }

    public DataObject<T> putExtObjectBoolean1(boolean extBoolean1) {
        mExtBoolean1 = extBoolean1;
        return this;
    }

    /**
     * The extra object 1, or defaultValue when none was put.
     */
    @SuppressWarnings("unchecked")
    public <E> E getExtObjectObject1(E defaultValue) {
        return mExtObject1 == null ? defaultValue : (E) mExtObject1;
    }

    @SuppressWarnings("unchecked")
    public <E> E getExtObjectObject2(E defaultValue) {
        return mExtObject2 == null ? defaultValue : (E) mExtObject2;
    }

    public boolean getExtObjectBoolean1(boolean defaultValue) {
        return mExtBoolean1 == null ? defaultValue : mExtBoolean1;
    }
}
