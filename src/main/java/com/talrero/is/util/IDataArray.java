/*
 * Holds IData records as IDataMap wrappers, one per array element, and toIDataArray turns them
 * back through each wrapper's getIData, in list order.
 */
package com.talrero.is.util;

import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class IDataArray extends ArrayList<IDataMap> {

    public IDataArray() {
        super();
    }

    public IDataArray(IData[] ary) {
        super();

        // A null array yields an empty list.
        if (ary != null) {
            for (IData d : ary)
                add(new IDataMap(d));
        }
    }

    public IData[] toIDataArray() {
        List<IData> ary = new ArrayList<IData>();
        for (IDataMap dm : this)
            ary.add(dm.getIData());
        return ary.toArray(new IData[ary.size()]);
    }

}
