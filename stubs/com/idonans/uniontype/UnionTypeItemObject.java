// Stand-in for com.idonans.uniontype (idonans uniontype library): a small working replacement written from this app's calls.
package com.idonans.uniontype;

/**
 * One adapter row: the union type picks the view holder, itemObject is what it binds.
 */
public class UnionTypeItemObject {

    public final int unionType;
    public final Object itemObject;

    public UnionTypeItemObject(int unionType, Object itemObject) {
        this.unionType = unionType;
        this.itemObject = itemObject;
    }

    public static UnionTypeItemObject valueOf(int unionType, Object itemObject) {
        return new UnionTypeItemObject(unionType, itemObject);
    }

}
