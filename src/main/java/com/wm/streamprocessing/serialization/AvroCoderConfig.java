/*
 * Describes the Avro coder settings as a document type name plus an Avro wire format, and converts
 * them to and from IData. getTypeData writes the settings as a "nameValue" list of name/value
 * documents. CoderConfig.newInstance flattens those pairs into plain keys and passes them to the
 * IData constructor, which reads them through setFromData. getAsData wraps the coder type, the
 * pairs and the plain values into one descriptive document.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.AvroSchemaDescription;

public class AvroCoderConfig implements CoderConfig {
	
	private AvroSchemaDescription.WireFormat wireFormat;
	private String documentTypeName;
	
	public AvroCoderConfig() {
		
	}
	
	/**
	 * Package-private, and used by CoderConfig.newInstance for the AVRO type with the already
	 * flattened parameters.
	 */
	AvroCoderConfig(IData typeData) {
		this.setFromData(typeData);
	}
	
	public AvroCoderConfig(String documentTypeName, AvroSchemaDescription.WireFormat wireFormat) {
		this.documentTypeName = documentTypeName;
		this.wireFormat = wireFormat;
	}

	public CoderType getCoderType() {
		return CoderType.AVRO;				
	}

	public IData getTypeData() {
		IData data = IDataFactory.create();
		IData[] nameValue = new IData[2];
		nameValue[0] = IDataFactory.create();
		IDataCursor ic = nameValue[0].getCursor();
		IDataUtil.put(ic, "name", "wireFormat");
		IDataUtil.put(ic, "value", wireFormat.toString());
		nameValue[1] = IDataFactory.create();
		ic = nameValue[1].getCursor();
		IDataUtil.put(ic, "name", "documentTypeName");
		IDataUtil.put(ic, "value", documentTypeName);
		ic = data.getCursor();
		IDataUtil.put(ic, "nameValue", nameValue);
		ic.destroy();
		return data;
	}

	/**
	 * If data is null, both fields keep their earlier values. The wire format is assigned before
	 * the name is checked, so a call that fails on a missing or whitespace-only documentTypeName
	 * has still replaced wireFormat.
	 */
	public void setFromData(IData data) {
		if (data != null) {
			IDataCursor ic = data.getCursor();
			
			String wireFormatStr = IDataUtil.getString(ic, "wireFormat");
			this.wireFormat = AvroSchemaDescription.WireFormat.fromString(wireFormatStr);
			
			this.documentTypeName = IDataUtil.getString(ic, "documentTypeName");
			
			if (documentTypeName == null || documentTypeName.isBlank()) {
				throw new IllegalArgumentException("Missing required input: documentTypeName");				
			}				
		}
	}

	/**
	 * For example, "type" holds the enum name "AVRO", which CoderType.value upper-cases back to
	 * AVRO, and "type_display" holds "Avro". Because the keys "type" and "parameters" are what
	 * CoderConfig.newInstance reads, this output can be passed back to it.
	 */
	public IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor ic = data.getCursor();
		IDataUtil.put(ic, "type", this.getCoderType().toString());
		IDataUtil.put(ic, "type_display", this.getCoderType().displayValue());
		IDataUtil.put(ic, "parameters", this.getTypeData());
		
		IDataUtil.put(ic, "documentTypeName", this.documentTypeName);
		IDataUtil.put(ic, "wireFormat", this.wireFormat.toString());
		return data;
	}
	
	public AvroSchemaDescription.WireFormat getWireFormat() {
		return this.wireFormat;
	}
	
	public String getDocumentTypeName() {
		return this.documentTypeName;
	}

}
