package com.talrero.is.dynamicvariables;

import java.util.Properties;

/**
 * This holds the value of a variable from the property file and 
 * the translated dynamic value.
 */
public class DynamicVariablesRecord{
			private String recordValue;
			private Properties properties;

			/**
			 * Construct a record.
			 * @param value
			 * @param props
			 */
			public DynamicVariablesRecord(String value, Properties props) {
				this.recordValue = value;
				// The Properties object is kept as passed, so later changes made through the
				// caller's reference show through here.
				this.properties = props;
			}
			
			/**
			 * Construct a record without a value.
			 * @param props
			 */
			public DynamicVariablesRecord(Properties props) {
				// The record value stays null until setRecordValue is called.
				this(null, props);
			}
			
			public String getRecordValue() {
				return recordValue;
			}
			public void setRecordValue(String recordValue) {
				this.recordValue = recordValue;
			}
			
			public Properties getProperties() {
				return properties;
			}
			
			public void setProperties(Properties properties) {
				this.properties = properties;
			}
		}
