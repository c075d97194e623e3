package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * A service node: its kind (<code>svc_type</code>, <code>svc_subtype</code>), its signature
 * (<code>svc_sig</code>) and the validation asked of its input and output
 * (<code>svc_in_validator_options</code>, <code>svc_out_validator_options</code>: 2 validates
 * against the signature, anything else does not). Kinds of service override {@link #invoke(IData)}.
 */
public class NSService extends NSNode {

	/** The type of every service node; the kind of service is its {@link NSServiceType}. */
	public static final NSType TYPE = NSType.create("service", null);

	public static final String KEY_SVC_TYPE = "svc_type";
	public static final String KEY_SVC_SUBTYPE = "svc_subtype";
	public static final String KEY_SIG = "svc_sig";
	public static final String KEY_IN_VALIDATOR = "svc_in_validator_options";
	public static final String KEY_OUT_VALIDATOR = "svc_out_validator_options";

	protected NSServiceType serviceType;
	protected NSSignature signature;
	protected int inputValidatorOptions;
	protected int outputValidatorOptions;

	public NSService(Namespace ns, Values values) {
		super(ns, values);
	}

	/** A service of a package given by its parts, with an empty signature. */
	public NSService(Namespace ns, NSPackage pkg, NSName name, NSServiceType serviceType) {
		super(ns, pkg, name, TYPE);
		this.serviceType = serviceType;
		this.signature = new NSSignature(new NSRecord(ns), new NSRecord(ns));
	}

	@Override
	public NSType getNodeTypeObj() {
		return TYPE;
	}

	public NSSignature getSignature() {
		return signature;
	}

	public int getInputValidatorOptions() {
		return inputValidatorOptions;
	}

	public int getOutputValidatorOptions() {
		return outputValidatorOptions;
	}

	/** Runs the service on the pipeline. */
	public Values invoke(Values pipeline) throws Exception {
		return Values.use(invoke((IData) pipeline));
	}

	/** Runs the service on the pipeline and returns the pipeline; this base kind has nothing to run. */
	public IData invoke(IData pipeline) throws Exception {
		throw new Exception("Service " + getNSName() + " (" + serviceType + ") cannot be run");
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		IDataCursor c = data.getCursor();
		c.last();
		if (serviceType != null) {
			c.insertAfter(KEY_SVC_TYPE, serviceType.getType());
			if (serviceType.getSubType() != null) {
				c.insertAfter(KEY_SVC_SUBTYPE, serviceType.getSubType());
			}
		}
		if (signature != null) {
			c.insertAfter(KEY_SIG, signature.getAsData());
		}
		c.insertAfter(KEY_IN_VALIDATOR, String.valueOf(inputValidatorOptions));
		c.insertAfter(KEY_OUT_VALIDATOR, String.valueOf(outputValidatorOptions));
		c.destroy();
		return data;
	}

	@Override
	public void setFromData(IData data) {
		if (data == null) {
			return;
		}
		super.setFromData(data);
		IDataCursor c = data.getCursor();
		String s = IDataUtil.getString(c, KEY_SVC_TYPE);
		if (s != null) {
			serviceType = NSServiceType.create(s, IDataUtil.getString(c, KEY_SVC_SUBTYPE));
		}
		IData sig = IDataUtil.getIData(c, KEY_SIG);
		if (sig != null || signature == null) {
			signature = NSSignature.create(ns, sig == null ? IDataFactory.create() : sig);
		}
		inputValidatorOptions = IDataUtil.getInt(c, KEY_IN_VALIDATOR, inputValidatorOptions);
		outputValidatorOptions = IDataUtil.getInt(c, KEY_OUT_VALIDATOR, outputValidatorOptions);
		c.destroy();
	}
}
