/*
 * Immutable pair of a row-kind code and its payload; UnionTypeAdapter reads unionType to choose
 * the provider.
 */
package com.evnotec.xiaomaiquan.common.uniontype;

public class UnionTypeDataObject {

    public final int unionType;
    public final DataObject dataObject;

    public UnionTypeDataObject(int unionType, DataObject dataObject) {
        this.unionType = unionType;
        this.dataObject = dataObject;
    }
}
