package com.talrero.is.dynamicvariables.processors;

import com.talrero.is.dynamicvariables.DynamicVariable;
import com.talrero.is.dynamicvariables.DynamicVariablesConfig;
import com.talrero.is.dynamicvariables.DynamicVariablesException;
import com.talrero.is.dynamicvariables.DynamicVariablesHelper;
import com.talrero.is.dynamicvariables.DynamicVariablesManagerHolder;
import com.talrero.is.dynamicvariables.IDynamicVariablesEncryptor;
import com.talrero.is.dynamicvariables.IDynamicVariablesManager;
import com.talrero.is.dynamicvariables.IDynamicVariablesProcessor;
import com.talrero.is.dynamicvariables.ProcessorInfo;
import com.talrero.is.dynamicvariables.resources.DynamicVariablesAttributeDictionary;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Base of the processors: resolves the variables of one property value, reads the record
 * templates and keeps the password handles of new records in the password store through the
 * configuration variables encryptor.
 */
public abstract class AbstractDynamicVariablesProcessor implements IDynamicVariablesProcessor {

	protected IDynamicVariablesEncryptor dynamicVariablesEncryptor = DynamicVariablesManagerHolder
			.getDynamicVariablesEncryptor();

	private ProcessorInfo processorInfo;

	@Override
	public void setProcessorInfo(ProcessorInfo info) {
		this.processorInfo = info;
	}

	@Override
	public ProcessorInfo getProcessorInfo() {
		return processorInfo;
	}

	/**
	 * The processor's name (its asset type) names the attribute dictionary.
	 */
	@Override
	public String translateAttributeFromRestToInternal(String name) {
		return DynamicVariablesAttributeDictionary.resolveAttributeFromRestToInternal(processorInfo.getName(), name);
	}

	/**
	 * Maps a property key to the name of the data field that holds that password's handle; none
	 * by default.
	 */
	protected Properties getPasswordFields() {
		return new Properties();
	}

	/**
	 * Resolves the variables of one property value. A value without variables is taken as it is;
	 * one whose variable is unresolved and has no default gives a null value.
	 */
	protected DynamicVariable processVariable(String value) {
		IDynamicVariablesManager manager = DynamicVariablesManagerHolder.getDynamicVariablesManager();
		if (manager == null || !manager.containsDynamicVariable(value)) {
			return new DynamicVariable(value);
		}
		String newValue = manager.replaceDynamicVariable(value);
		return new DynamicVariable(value, manager.containsDynamicVariable(newValue) ? null : newValue, true);
	}

	/**
	 * The record of the configuration's template file: its first child.
	 */
	protected IData getTemplateRecordData(DynamicVariablesConfig config) throws DynamicVariablesException {
		IDataCursor c = getXMLDataTemplate(config.getTemplateFileName()).getCursor();
		IData record = c.first() ? (IData) c.getValue() : null;
		c.destroy();
		return record;
	}

	/**
	 * Reads a template: a file, or else a resource beside the processor's class.
	 */
	protected IData getXMLDataTemplate(String templateFileName) throws DynamicVariablesException {
		File file = new File(templateFileName);
		try (InputStream in = file.isFile() ? new FileInputStream(file)
				: getClass().getResourceAsStream(templateFileName)) {
			if (in == null) {
				throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(4, templateFileName));
			}
			return new XMLCoder().decode(in);
		} catch (IOException e) {
			throw new DynamicVariablesException(e);
		}
	}

	/**
	 * Stores the record's password under a new handle and sets the handle in the template's
	 * passwordHandleKey field. The password is the property that getPasswordFields maps to that
	 * field, or else the property of the field's own name.
	 */
	protected void setPasswordHandle(IData templateData, String recordValue, String passwordHandleKey,
			Properties props) throws DynamicVariablesException {
		String key = passwordHandleKey;
		for (String k : getPasswordFields().stringPropertyNames()) {
			if (passwordHandleKey.equals(getPasswordFields().getProperty(k)) && props.containsKey(k)) {
				key = k;
			}
		}
		setHandle(templateData, recordValue, passwordHandleKey, props.getProperty(key));
	}

	/**
	 * Stores the record's pass phrase, the property named passPhrase, under a new handle set in
	 * the template's field of that name.
	 */
	protected void setPassPhraseHandle(IData templateData, String recordValue, String passPhrase, Properties props)
			throws DynamicVariablesException {
		setHandle(templateData, recordValue, passPhrase, props.getProperty(passPhrase));
	}

	private void setHandle(IData templateData, String recordValue, String field, String value)
			throws DynamicVariablesException {
		if (value == null) {
			return;
		}
		String handle = dynamicVariablesEncryptor.createNewHandle(processorInfo.getName() + "." + recordValue + "." + field,
				value);
		if (handle == null) {
			throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(12, field, recordValue));
		}
		IDataCursor c = templateData.getCursor();
		IDataUtil.put(c, field, handle);
		c.destroy();
	}
}
