/*
 * Describes a reference data service on the client side and carries an optional ReferenceData
 * object next to the usual service fields. The object is either read from the "$REFERENCE_DATA$"
 * entry of the given values or created empty when the descriptor is built from a package and name.
 * getAsData and getValues add it back under the same key. Both invoke methods send the call
 * through the context wrapper by the service's full name, and both invokeAsUser methods always
 * throw.
 */
package com.wm.app.b2b.client.ns;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.lang.referencedata.ReferenceData;
import com.wm.util.ValidationException;
import com.wm.util.Values;

/**
   A descriptor for a Thin Client Reference Data Object
 */
public final class ClientReferenceDataDescriptor extends NSService {

  /** The NSServiceType of a Reference Data Service */
  public static final NSServiceType REFERENCE_DATA_NS_SERVICE_TYPE
      = NSServiceType.create("referenceData", "default");

  /**
   * Every invoke call is routed through this wrapper, which is set by both constructors.
   */
  private ContextWrapper context;
  private ReferenceData referenceData;

  public static NSService create(
      Namespace aNamespace,
      Values aValues,
      ContextWrapper aContext) {
    return new ClientReferenceDataDescriptor(aNamespace, aValues, aContext);
  }

  public static NSService create(
      Namespace aNamespace,
      NSPackage anNSPackage,
      NSName anNSName,
      ContextWrapper aContext) {
    return new ClientReferenceDataDescriptor(aNamespace, anNSPackage, anNSName, aContext);
  }

  ClientReferenceDataDescriptor(
      Namespace aNamespace,
      Values aValues,
      ContextWrapper aContext) {
    // When "$REFERENCE_DATA$" is absent, referenceData stays null and getAsData then omits that
    // key. A ValidationException from setIData is rethrown as an unchecked RuntimeException.
    super(aNamespace, aValues);

    Values referenceDataValues = aValues.getValues("$REFERENCE_DATA$");
    if(referenceDataValues != null) {
      try {
        referenceData = new ReferenceData();
        referenceData.setIData(referenceDataValues.getIData());
      }
      catch (ValidationException e) {
        throw new RuntimeException(e);
      }
    }
    setContext(aContext);
  }

  ClientReferenceDataDescriptor(
      Namespace aNamespace,
      NSPackage anNSPackage,
      NSName anNSName,
      ContextWrapper aContext) {
    super(aNamespace, anNSPackage, anNSName, REFERENCE_DATA_NS_SERVICE_TYPE);

    // Starts with an empty ReferenceData, so getAsData always includes the key for descriptors
    // built this way.
    referenceData = new ReferenceData();

    setContext(aContext);
  }

  /**
    Returns the descriptor with all fields in the form
    of an IData object.

    @see NSService#getAsData()
   */
  @Override
  public IData getAsData() {
    // The superclass fields come first, and the reference data entry is put on top of them.
    IData values = super.getAsData();
    IDataMap valuesMap = new IDataMap(values);

    if (referenceData != null) {
      valuesMap.put("$REFERENCE_DATA$", referenceData.getIData());
    }

    return valuesMap.getIData();
  }

  /**
    Returns the descriptor with all fields in the form
    of a Values object.

    @see NSService#getValues()
   */
  @Override
  public Values getValues() {
    // Built from getAsData, so the result includes the reference data entry that the superclass
    // values would lack.
    IData data = getAsData();
    IDataMap valuesMap = new IDataMap(data);

    return Values.use(valuesMap.getIData());
  }

  private void setContext(ContextWrapper aContext) {
    this.context = aContext;
  }
 
  private void setReferenceData(ReferenceData referenceData) {
    this.referenceData = referenceData;
  }

  public ReferenceData getReferenceData() {
    return referenceData;
  }

  @Override
  public Values invoke(Values pipe) throws Exception {
    try {
      // The second argument is passed as null. An NSRuntimeException is unwrapped so that its se
      // field is thrown in its place.
      return Values.use(context.invoke(getNSName().getFullName(), null, pipe.getIData()));
    } catch (NSRuntimeException e) {
      throw e.se;  
    }
  }

  @Override
  public IData invoke(IData pipe) throws Exception {
    try {
      return context.invoke(getNSName().getFullName(), null, pipe);
    } catch (NSRuntimeException e) {
      throw e.se;  
    }
  }

  /**
   * Both user-specific variants always throw, whatever their input.
   */
  public Values invokeAsUser(Values input, String user) throws Exception {
    throw new Exception("invokeAsUser cannot be invoked");
  }

  public IData invokeAsUser(IData input, String user) throws Exception {
    throw new Exception("invokeAsUser cannot be invoked");
  }
}
