/*
 * Writes the descriptor's tags into the node's IData form and reads them back. getAsData puts
 * them, as one IData[], after the keys the superclass writes; setFromData lets the superclass read
 * first, then rebuilds the map, where a repeated tag name replaces the earlier tag but keeps its
 * place.
 */
package com.wm.lang.ns.rsd;

import java.util.LinkedHashMap;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.Namespace;

/**
 * Base of the REST descriptor nodes: the node data and the descriptor's tags, in the
 * order they were added (key <code>restTags</code>).
 */
public abstract class BaseRestDescriptor extends NSNode {

	public static final String KEY_REST_TAGS = "restTags";

	protected LinkedHashMap<String, RestTag> restTags;

	protected BaseRestDescriptor(Namespace ns, IData values) {
		super(ns, values);
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		if (restTags != null) {
			IData[] tags = new IData[restTags.size()];
			int i = 0;
			for (RestTag tag : restTags.values()) {
				tags[i++] = tag.getIData();
			}
			IDataCursor c = data.getCursor();
			c.last();
			c.insertAfter(KEY_REST_TAGS, tags);
			c.destroy();
		}
		return data;
	}

	@Override
	public void setFromData(IData data) {
		if (data == null) {
			return;
		}
		super.setFromData(data);
		IDataCursor c = data.getCursor();
		IData[] tags = IDataUtil.getIDataArray(c, KEY_REST_TAGS);
		c.destroy();
		// Where the data holds no tags, the map read earlier stays as it was.
		if (tags != null) {
			restTags = new LinkedHashMap<>();
			for (IData t : tags) {
				RestTag tag = new RestTag(t);
				restTags.put(tag.getName(), tag);
			}
		}
	}
}
