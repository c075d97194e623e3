/*
 * Validates a runtime IData document against an NSRecord schema carrying OpenAPI properties, and
 * collects every violation in the inherited validation workspace instead of stopping at the first
 * one. validate starts at the root record and passes it to validateNSRecord, which chooses between
 * a single document and a document array. validateSingleRecord then checks each declared field for
 * presence, nullability and type, and the typed checkOpenAPIConstraints overloads apply the
 * length, pattern, range, multipleOf and enum rules. The allOf, anyOf, oneOf and not keywords are
 * checked by building a temporary record, running a fresh validator on part of the data and
 * copying its errors back. Each nested validator gets this one's namespace before validate runs,
 * because composed, not and additionalProperties names are all resolved through it.
 */
package com.wm.lang.ns.openapi.validator;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.openapi.OpenAPIProperties;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.JavaWrapperType;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedMessage;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Builds on the shared Validator, so results come back in the same shape through createResult. The
 * OAS codes below are the tags attached to each error in the workspace, and each one names the
 * rule that failed.
 */
public class OpenAPIServiceValidator extends Validator {

	/**
	 * Schema that the root document is checked against. It is set once in the constructor.
	 */
	NSRecord _nsr;
	/**
	 * Document under validation. If it is null, only the root record's nillable rule is checked
	 * and nothing below it.
	 */
	IData root;

	/**
	 * Raised only in validateSingleRecord, when a field that is not optional has no key in its
	 * parent document.
	 */
	static final String CODE_REQUIRED = "OAS-001";
	
	/**
	 * Raised by checkGeneralConstraints when a field or record that is not nillable holds null.
	 * This is a different case from the key being absent.
	 */
	static final String CODE_NULLABLE = "OAS-002";

	/**
	 * Shared by every shape mismatch: String and IData checks, wrapper class checks,
	 * array-versus-scalar dimension checks, and the composed type-string test in
	 * validateSingleRecord.
	 */
	static final String CODE_TYPE = "OAS-003";
	
	static final String CODE_MINLENGTH = "OAS-004";
	
	static final String CODE_MAXLENGTH = "OAS-005";
	
	static final String CODE_PATTERN = "OAS-006";

	static final String CODE_ENUM = "OAS-007";

	/**
	 * For Long and Integer values, the configured multipleOf is cut down to an integer before the
	 * remainder test. Double, Float and BigDecimal use exact decimal remainders.
	 */
	static final String CODE_MULTIPLE_OF = "OAS-008";

	static final String CODE_MAXIMUM = "OAS-009";

	static final String CODE_MINIMUM = "OAS-010";

	static final String CODE_MAX_ITEMS = "OAS-011";

	static final String CODE_MIN_ITEMS = "OAS-012";

	static final String CODE_UNIQUE_ITEMS = "OAS-013";

	/**
	 * Used only when additionalProperties is the text false. One error is added for each
	 * undeclared key.
	 */
	static final String CODE_ADDITIONAL_PROPERTIES_EXTRA = "OAS-014";

	/**
	 * This code and the next apply only when additionalProperties is true and minProperties or
	 * maxProperties is set. Only undeclared keys are counted.
	 */
	static final String CODE_ADDITIONAL_PROPERTIES_MINIMUM = "OAS-015";

	static final String CODE_ADDITIONAL_PROPERTIES_MAXIMUM = "OAS-016";

	/**
	 * The composed codes OAS-017 to OAS-020 tag errors that come from nested validator runs. The
	 * nested paths are added after the composed field's name.
	 */
	static final String CODE_ALL_OF = "OAS-017";

	static final String CODE_ANY_OF = "OAS-018";

	static final String CODE_ONE_OF = "OAS-019";

	static final String CODE_NOT = "OAS-020";

	/**
	 * Each instance gets its own ValidationWorkspace. Nested validators built for composed schemas
	 * therefore collect their errors apart from this one, and their results have to be copied back
	 * into this workspace by hand.
	 */
	public OpenAPIServiceValidator(IData rtObject, NSRecord nsr) {
		super();
		_workspace = new ValidationWorkspace();
		_nsr = nsr;
		this.root = rtObject;
	}

	/**
	 * Starts with an empty location and an empty name, so errors at root level carry no path
	 * prefix. The returned IData is read elsewhere through its isValid flag and its errors array,
	 * whose entries hold pathName and errorMessage.
	 */
	@Override
	public IData validate() throws WMDocumentException {
		validateNSRecord(_nsr, root, "", "");
		return createResult(_workspace.valid, _workspace.getErrors(), _workspace.maximumErrors, null);
	}

	/**
	 * Checks one record value against its schema, then recurses into fields or array elements. The
	 * nullability check comes before the null return, so a record that is not nillable still
	 * reports OAS-002 when its value is null.
	 */
	private void validateNSRecord(NSRecord record, Object values, String location, String recordNameStr) {

		checkGeneralConstraints(record, values, location, recordNameStr);

		if (values == null)
			return;

		// If the value has the wrong shape for the record's dimension, the type error is recorded
		// here and the two returns below stop the walk, because the casts further down would fail
		// on it. Example: a record with dimension 1 that holds a single IData gets one OAS-003
		// error and no field checks.
		checkType(record, values, location, recordNameStr);

		if (record.getDimensions() == 0 && !(values instanceof IData))
			return;

		if (record.getDimensions() == 1 && !(values instanceof IData[]))
			return;

		// A single document that uses composition goes to the flattened or the nested composition
		// check instead of the plain walk over its fields.
		if (values instanceof IData) {

			if (isComposed(record)) {
				if (this.isFlatten(record)) {
					checkFlattenedComposed(record, (IData) values, location, recordNameStr);
				} else {
					checkComposed(record, (IData) values, location, recordNameStr);
				}
			} else {
				validateSingleRecord(record, (IData) values, location, recordNameStr);
			}

		} else if (values instanceof IData[]) {
			// For arrays, minItems, maxItems and uniqueItems are checked once for the whole array.
			// Each element is then validated under an indexed name such as items[0], items[1].
			// Null elements are skipped without any error.
			checkArrays(record, values, location, recordNameStr);

			int index = 0;
			for (IData s : (IData[]) values) {
				String fieldNameStr = recordNameStr + "[" + index + "]";
				index++;
				if (s != null) {
					if (isComposed(record)) {
						if (this.isFlatten(record)) {
							checkFlattenedComposed(record, s, location, fieldNameStr);
						} else {
							checkComposed(record, s, location, fieldNameStr);
						}
					} else {
						validateSingleRecord(record, s, location, fieldNameStr);
					}
				}
			}
		}

	}

	/**
	 * A missing properties object and a null flatten flag both count as not flattened, so
	 * composition then uses the nested form in checkComposed.
	 */
	private boolean isFlatten(final NSRecord record) {
		final OpenAPIProperties openAPIProperties = (OpenAPIProperties) record.getJsonSchemaProperties();
		if (openAPIProperties == null) {
			return false;
		}
		return openAPIProperties.getFlatten() != null ? openAPIProperties.getFlatten() : false;
	}

	/**
	 * Checks undeclared keys first, then walks the record's declared fields in order. A field that
	 * is absent raises OAS-001 only when it is not optional. A field that is present is routed by
	 * its type code: a type 4 field is cast to NSRecordRef, a type 2 field to NSRecord and
	 * recursed into, and every other field gets nullability, type and constraint checks.
	 */
	private void validateSingleRecord(NSRecord record, IData rootIData, String location, String recordNameStr) {

		IDataMap rootMap = new IDataMap(rootIData);
		Object values;

		checkAdditionalProperties(record, rootIData, location, recordNameStr);

		NSField[] fields = record.getFields();

		// The path is the parent location, then a slash, then this record's name. An empty name
		// leaves the parent location unchanged, as at the root. Example: location empty and name
		// order gives /order, and a child record item under it is reported at /order/item.
		StringBuilder recLocation = new StringBuilder();
		if (!Strings.isEmpty(location)) {
			recLocation.append(location);
		}
		if (!Strings.isEmpty(recordNameStr)) {
			recLocation.append("/");
			recLocation.append(recordNameStr);
		}
		location = recLocation.toString();

		for (NSField field : fields) {
			// Only a key that is missing from the document triggers OAS-001. A key that is present
			// is passed on to the checks for its type.
			if (!rootMap.containsKey(field.getName())) {
				if (!field.isOptional()) {
					_workspace.addError(location, field.getName(), CODE_REQUIRED, new LocalizedMessage(
							ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT, null));
				}
			} else if (field.getType() == 4)
				validateNSRecordRef((NSRecordRef) field, rootMap.get(field.getName()), location, field.getName());
			else if (field.getType() == 2)
				validateNSRecord((NSRecord) field, rootMap.get(field.getName()), recLocation.toString(),
						field.getName());
			else {
				// For scalars and scalar arrays, nullability is checked here first.
				// validateNSField returns straight away on null, so a null value gets at most the
				// OAS-002 error.
				values = rootMap.get(field.getName());
				checkGeneralConstraints(field, values, location, field.getName());
				// A type 3 field with an empty OpenAPI type is treated as composed. It can carry a
				// not reference, no composition at all, or an anyOf, oneOf or allOf list of type
				// strings.
				if (field.getType() == 3
						&& Strings.isEmpty(((OpenAPIProperties) field.getJsonSchemaProperties()).getType())) {
					OpenAPIProperties openAPIProperties = (OpenAPIProperties) field.getJsonSchemaProperties();
					// The not name is looked up in the namespace. If it names a record and the
					// value is a document, a nested validator runs, and a pass there counts as a
					// failure here. Any other value type, or a name that does not resolve, adds no
					// error.
					if (!Strings.isEmpty(openAPIProperties.getNot())) {
						NSNode node = this._ns.getNode(NSName.create(((OpenAPIProperties) (field.getJsonSchemaProperties())).getNot()));
						if (node != null && (node instanceof NSRecord) && values instanceof IData) {
							IData notData = null;
							NSRecord notRecord = null;

							notRecord = (NSRecord) node;
							notData = (IData) values;
							OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(notData, notRecord);
							tempValidator.setNamespace(_ns);
							try {
								IData result = tempValidator.validate();
								boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
								if (tempIsValid) {
									_workspace.addError(location, field.getName(), CODE_NOT, new LocalizedMessage(
											ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NOT, null));
								}
							} catch (WMDocumentException e) {
								// If the nested run throws, the exception is only logged and no
								// OAS-020 error is added.
								JournalLogger.logError(Integer.parseInt("0"), 166, e);
							}
						}
					} else {
						// With no composition list at all, the field falls back to ordinary
						// constraint validation.
						if (openAPIProperties.getAllOf() == null && openAPIProperties.getAnyOf() == null
								&& openAPIProperties.getOneOf() == null) {
							validateNSField(field, values, location, field.getName());
						} else {
							// Only one list is used, tried in the order anyOf, oneOf, allOf. A
							// field that carries several lists is checked only against the first
							// one that is not null.
							String[] compArr = openAPIProperties.getAnyOf();
							if (compArr == null) {
								compArr = openAPIProperties.getOneOf();
							}
							if (compArr == null) {
								compArr = openAPIProperties.getAllOf();
							}
							boolean isValid = true;
							// The value's Java class is matched against literal type strings in
							// the list. Example: a Long checked against the list [integer($int32),
							// string] fails, because a Long only passes on integer($int64). Typed
							// arrays also pass when the list holds the bare entry array.
							List<String> types = Arrays.stream(compArr).toList();
							if (values instanceof Date) {
								if(!(types.contains("string($date)") || types.contains("string($datetime)"))) {
									isValid = false;
								}							
							} else if (values instanceof Date[]) {
								if(!(types.contains("array[string($date)]") || types.contains("array[string($datetime)]") || types.contains("array"))) {
									isValid = false;
								}							
							} else if (values instanceof String) {
								if(!(types.contains("string"))) {
									isValid = false;
								}							
							} else if (values instanceof String[]) {
								if(!(types.contains("array[string]") || types.contains("array"))) {
									isValid = false;
								}							
							} else if (values instanceof Integer) {
								if(!(types.contains("integer($int32)"))) {
									isValid = false;
								}							
							} else if (values instanceof Integer[]) {
								if(!(types.contains("array[integer($int32)]") || types.contains("array"))) {
									isValid = false;
								}							
							} else if (values instanceof Long) {
								if(!(types.contains("integer($int64)"))) {
									isValid = false;
								}							
							} else if (values instanceof Long[]) {
								if(!(types.contains("array[integer($int64)]") || types.contains("array"))) {
									isValid = false;
								}							
							} else if (values instanceof BigInteger) {
								if(!(types.contains("integer"))) {
									isValid = false;
								}							
							} else if (values instanceof BigInteger[]) {
								if(!(types.contains("array[integer]") || types.contains("array"))) {
									isValid = false;
								}							
							} else if (values instanceof Float) {
								if(!(types.contains("number($float)"))) {
									isValid = false;
								}							
							} else if (values instanceof Float[]) {
								if(!(types.contains("array[number($float)]") || types.contains("array"))) {
									isValid = false;
								}							
							} else if (values instanceof Double) {
								if(!(types.contains("number($double)"))) {
									isValid = false;
								}							
							} else if (values instanceof Double[]) {
								if(!(types.contains("array[number($double)]") || types.contains("array"))) {
									isValid = false;
								}							
							} else if (values instanceof BigDecimal) {
								if(!(types.contains("number"))) {
									isValid = false;
								}							
							} else if (values instanceof BigDecimal[]) {
								if(!(types.contains("array[number]") || types.contains("array"))) {
									isValid = false;
								}							
							} else if (values instanceof Boolean) {
								if(!(types.contains("boolean"))) {
									isValid = false;
								}							
							} else if (values instanceof Boolean[]) {
								if(!(types.contains("array[boolean]") || types.contains("array"))) {
									isValid = false;
								}							
							} else if(values instanceof IData) {
								// Documents and document arrays go to checkFlattenedComposed,
								// which reads the same list entries as document type names instead
								// of type strings.
								checkFlattenedComposed(field, values, location, field.getName());
							} else if(values instanceof IData[]){
								checkFlattenedComposed(field, values, location, field.getName());
							} else {
								// A class not handled above passes, except a plain Object[] of
								// exactly that class, which fails. Arrays of subclasses are not
								// caught by this test.
								if (values instanceof Object[] && values.getClass() == Object[].class) {
									isValid = false;
								} 
							}
							// A single OAS-003 error names the accepted type strings and the
							// value's actual class.
							if (!isValid) {
								_workspace.addError(location, field.getName(), CODE_TYPE,
										new LocalizedMessage(ValidationMessageBundle.class,
												ValidationMessageBundle.MESSAGE_TYPE_MISMATCH_GEN, null,
												new Object[] { types.toString(), values.getClass() }));
							}
						}
					}
				} else {
					validateNSField(field, values, location, field.getName());
				}
			}
		}
	}

	/**
	 * Returns true when allOf, anyOf or oneOf has at least one entry, or when not is non-empty.
	 * Empty arrays count the same as absent ones, and a record with no properties is never
	 * composed.
	 */
	private boolean isComposed(NSRecord record) {

		OpenAPIProperties openAPIProperties = (OpenAPIProperties) record.getJsonSchemaProperties();
		if (openAPIProperties == null) {
			return false;
		}
		String[] allOf = openAPIProperties.getAllOf();
		String[] anyOf = openAPIProperties.getAnyOf();
		String[] oneOf = openAPIProperties.getOneOf();
		String not = openAPIProperties.getNot();
		if ((allOf != null && allOf.length > 0) || (anyOf != null && anyOf.length > 0)
				|| (oneOf != null && oneOf.length > 0) || !Strings.isEmpty(not)) {
			return true;
		}
		return false;
	}

	/**
	 * Nested form: each name in a list is a field of this record that holds its own part of the
	 * document. For each name, a temporary record holding just that field is built and a separate
	 * validator checks it. Errors from branches that fail are copied here, with their paths added
	 * after fieldNameStr and with location kept at this level.
	 */
	private void checkComposed(NSRecord record, IData rootIData, String location, String fieldNameStr) {
		OpenAPIProperties openAPIProperties = (OpenAPIProperties) record.getJsonSchemaProperties();

		String[] allOf = openAPIProperties.getAllOf();
		String[] anyOf = openAPIProperties.getAnyOf();
		String[] oneOf = openAPIProperties.getOneOf();
		final String not = openAPIProperties.getNot();

		// Every branch must pass. Each failing branch copies all of its nested errors, with their
		// original messages, under OAS-017.
		if (allOf != null && allOf.length > 0) {
			Map<String, IData> results = new HashMap<>();
			for (String s : allOf) {

				final NSField allOfField = record.getFieldByName(s);

				// if the value is null for that ref name then create empty data
				final Object obj = IDataUtil.get(rootIData.getCursor(), s);
				final IData wrapperData;
				// The empty document makes the nested run check the sub-record's required fields
				// instead of stopping at a null value. A null that is not a record field is still
				// passed on as null.
				if(obj == null && allOfField instanceof NSRecord) {
					wrapperData = IDataFactory.create(new Object[][] { { s, IDataFactory.create() } });
				} else {
					wrapperData = IDataFactory.create(new Object[][] { { s, obj } });
				}

				// The temporary record takes this record's name and has dimension 0, so the nested
				// validator sees a one-field document at its root.
				final NSRecord tempRoot = new NSRecord(_ns, record.getName(), 0);
				tempRoot.addField(allOfField);
				OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(wrapperData, tempRoot);
				tempValidator.setNamespace(_ns);
				try {
					IData result = tempValidator.validate();
					boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
					if (!tempIsValid) {
						results.put(s, result);
					}

				} catch (WMDocumentException e) {
					JournalLogger.logError(Integer.parseInt("0"), 166, e);
				}

			}
			int noOfInvalids = results.size();
			int noOfFields = allOf.length;
			if (noOfInvalids > 0) {
				for (Map.Entry<String, IData> entry : results.entrySet()) {
					IData result = entry.getValue();
					IDataMap resultMap = new IDataMap(result);
					IData[] errors = resultMap.getAsIDataArray("errors");
					for (IData error : errors) {
						IDataMap errorMap = new IDataMap(error);
						// The nested pathName is joined straight onto fieldNameStr with no
						// separator added between them.
						_workspace.addError(location, fieldNameStr + errorMap.getAsString("pathName"), CODE_ALL_OF,
								errorMap.getAsString("errorMessage"));

					}
				}
			}
		}

		// Exactly one branch must be present and valid. Names missing from the document count as
		// failures, just like invalid branches. Example: with oneOf [a, b, c], where only a is
		// present and valid, 3 - (0 + 2) = 1 and the check passes. If a and b are both present and
		// valid, 3 - 1 = 2 and it fails.
		if (oneOf != null && oneOf.length > 0) {
			Map<String, IData> results = new HashMap<>();
			int missingFields = 0;
			IDataMap keyMap = new IDataMap(rootIData);
			for (String s : oneOf) {

				if (!keyMap.containsKey(s)) {
					missingFields++;
				} else {
					final NSRecord tempRoot = new NSRecord(_ns, record.getName(), 0);
					tempRoot.addField(record.getFieldByName(s));
					// Unlike allOf and anyOf, the whole document is passed in rather than a
					// wrapper. The temporary record declares only the one field being checked.
					OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(rootIData, tempRoot);
					tempValidator.setNamespace(_ns);
					try {
						IData result = tempValidator.validate();
						boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
						if (!tempIsValid) {
							results.put(s, result);
						}

					} catch (WMDocumentException e) {
						JournalLogger.logError(Integer.parseInt("0"), 166, e);
					}
				}
			}
			int noOfInvalids = results.size() + missingFields;
			int noOfFields = oneOf.length;
			if (noOfFields - noOfInvalids != 1) {
				// When no branch produced errors to copy, one generic OAS-019 error covers both
				// cases: no branch present, or more than one valid. Otherwise the errors of the
				// failing branches are copied.
				if (results.size() == 0) {
					_workspace.addError(location, fieldNameStr, CODE_ONE_OF, new LocalizedMessage(
							ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ONE_OF, null));
				} else {
					for (Map.Entry<String, IData> entry : results.entrySet()) {
						IData result = entry.getValue();
						IDataMap resultMap = new IDataMap(result);
						IData[] errors = resultMap.getAsIDataArray("errors");
						for (IData error : errors) {
							IDataMap errorMap = new IDataMap(error);
							_workspace.addError(location, fieldNameStr + errorMap.getAsString("pathName"), CODE_ONE_OF,
									errorMap.getAsString("errorMessage"));
						}
					}
				}
			}
		}

		// At least one branch must pass. Errors are added only when every branch failed, and then
		// each nested error becomes a generic OAS-018 message at its path instead of the nested
		// message.
		if (anyOf != null && anyOf.length > 0) {
			Map<String, IData> results = new HashMap<>();
			for (String s : anyOf) {

				// if the value is null for that ref name then create empty data
				final Object obj = IDataUtil.get(rootIData.getCursor(), s);
				final IData wrapperData;
				// Unlike allOf, every missing value is replaced by an empty document, whatever
				// kind of field it is.
				if(obj == null) {
					wrapperData = IDataFactory.create(new Object[][] { { s, IDataFactory.create() } });
				} else {
					wrapperData = IDataFactory.create(new Object[][] { { s, obj } });
				}

				final NSRecord tempRoot = new NSRecord(_ns, record.getName(), 0);
				tempRoot.addField(record.getFieldByName(s));
				OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(wrapperData, tempRoot);
				tempValidator.setNamespace(_ns);
				try {
					IData result = tempValidator.validate();
					boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
					if (!tempIsValid) {
						results.put(s, result);
					}

				} catch (WMDocumentException e) {
					JournalLogger.logError(Integer.parseInt("0"), 166, e);
				}
			}
			int noOfInvalids = results.size();
			int noOfFields = anyOf.length;
			// The difference is zero only when every branch failed. A branch whose nested run
			// threw is not added to results, so a single throwing branch keeps this check passing.
			if (noOfFields - noOfInvalids == 0) {

				for (Map.Entry<String, IData> entry : results.entrySet()) {
					IData result = entry.getValue();
					IDataMap resultMap = new IDataMap(result);
					IData[] errors = resultMap.getAsIDataArray("errors");
					for (IData error : errors) {
						IDataMap errorMap = new IDataMap(error);
						_workspace.addError(location, fieldNameStr + errorMap.getAsString("pathName"), CODE_ANY_OF,
								new LocalizedMessage(ValidationMessageBundle.class,
										ValidationMessageBundle.MESSAGE_ANY_OF, null));

					}
				}
			}
		}

		// The not name must resolve to a record. The whole document is validated against it, and a
		// pass is reported as OAS-020. A name that does not resolve, or an exception, adds
		// nothing.
		if (!Strings.isEmpty(not)) {
			NSNode notNode = this._ns.getNode(NSName.create(not));
			if (notNode != null && (notNode instanceof NSRecord)) {
				OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(rootIData, (NSRecord) notNode);
				tempValidator.setNamespace(_ns);
				try {
					IData result = tempValidator.validate();
					boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
					if (tempIsValid) {
						_workspace.addError(location, fieldNameStr, CODE_NOT, new LocalizedMessage(
								ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NOT, null));
					}
				} catch (WMDocumentException e) {}
			}
		}

	}

	/**
	 * Flattened form: the fields of the composed schemas sit directly in the value instead of
	 * under one key per branch. Each list entry is reduced to a document type name. The value's
	 * keys that this type declares are copied into a new document, and a nested validator checks
	 * that slice. Field names declared by the resolved types are collected, and the remainder step
	 * at the end validates the record's other fields.
	 */
	private void checkFlattenedComposed(NSField record, Object value, String location, String fieldNameStr) {

		OpenAPIProperties openAPIProperties = (OpenAPIProperties) record.getJsonSchemaProperties();

		String[] allOf = openAPIProperties.getAllOf();
		String[] anyOf = openAPIProperties.getAnyOf();
		String[] oneOf = openAPIProperties.getOneOf();
		final String not = openAPIProperties.getNot();

		// Field names listed here are left out of the remainder check at the end of the method.
		List<String> fieldPartOfComposed = new ArrayList<>();

		if (allOf != null && allOf.length > 0) {
			Map<String, IData> results = new HashMap<>();
			// allOf needs a document. Any other value gets one OAS-017 error that names object and
			// the value's class, and the branches are not checked.
			if(!(value instanceof IData || value instanceof Values)) {
				_workspace.addError(location, record.getName(), CODE_ALL_OF, new LocalizedMessage(
						ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_TYPE_MISMATCH_GEN, null, new Object[] { "object", value.getClass()}));
			} else {
				Values vals = null;
				if(value instanceof Values) {
					vals = (Values)value; 
				} else {
					vals = Values.use((IData)value);
				}
				
				for (String s : allOf) {
	
					IData wrapperData = IDataFactory.create();
					NSRecord tempRoot = null;
					String doctypeName = s;
					boolean isArray = false;
					// Each entry string is reduced to a type name in three steps. An entry of the
					// form object(X) becomes X. Only the text before a { is kept. An array[ entry
					// loses its first six characters, the length of array[. Example: object(Doc)
					// gives Doc.
					if(s.startsWith("object") && !s.equals("object")) {	//$NON-NLS-1$ //$NON-NLS-2$
						doctypeName = s.substring(s.indexOf("(")+1,s.lastIndexOf(")"));	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
					} 
					if(s.contains("{")) {	//$NON-NLS-1$
						doctypeName = s.substring(0,s.indexOf("{"));	//$NON-NLS-1$
					}
					if(s.contains("array[")) {	//$NON-NLS-1$
						doctypeName = doctypeName.substring(6);
						isArray = true;
					}
					// An entry that does not resolve is skipped without notice, and for allOf it
					// counts as neither a pass nor a failure.
					final NSRecord nsRec = (NSRecord) this._ns.getNode(NSName.create(doctypeName));
					if(nsRec != null) {
						tempRoot = nsRec;
						for(NSField field : nsRec.getFields()) {
							fieldPartOfComposed.add(field.getName());
							// Only the keys the branch declares are copied, so keys that belong to
							// other branches are not seen as extra properties by the nested run.
							if(vals.containsKey(field.getName())) {
								IDataUtil.put(wrapperData.getCursor(), field.getName(), vals.get(field.getName()));
							}
						}
						OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(wrapperData, tempRoot);
						tempValidator.setNamespace(_ns);
						try {
							IData result = tempValidator.validate();
							boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
							if (!tempIsValid) {
								results.put(s, result);
							}
	
						} catch (WMDocumentException e) {
							JournalLogger.logError(Integer.parseInt("0"), 166, e);
						}
					}
				}
				int noOfInvalids = results.size();
				int noOfFields = allOf.length;
				if (noOfInvalids > 0) {
					for (Map.Entry<String, IData> entry : results.entrySet()) {
						IData result = entry.getValue();
						IDataMap resultMap = new IDataMap(result);
						IData[] errors = resultMap.getAsIDataArray("errors");
						for (IData error : errors) {
							IDataMap errorMap = new IDataMap(error);
							_workspace.addError(location, fieldNameStr + errorMap.getAsString("pathName"), CODE_ALL_OF,
									errorMap.getAsString("errorMessage"));
	
						}
					}
				}
			}
		}

		// An entry counts as missing in four cases: its type resolves but none of its declared
		// keys are present; its array-or-not shape does not match the value; it is an empty array;
		// or it does not resolve and is not the bare entry object. The bare entry object is
		// neither missing nor invalid, so it counts as a matching branch. Example: with oneOf
		// [object(A), object(B)], where only A's keys are present and valid, 2 - (0 + 1) = 1 and
		// the check passes.
		if (oneOf != null && oneOf.length > 0) {
			Map<String, IData> results = new HashMap<>();
			int missingFields = 0;
			List<NSName> oneOfs = new ArrayList<>();
			for (String s : oneOf) {
				IData wrapperData = IDataFactory.create();
				NSRecord tempRoot = null;
				String doctypeName = s;
				boolean isArray = false;
				if(s.startsWith("object") && !s.equals("object")) {	//$NON-NLS-1$ //$NON-NLS-2$
					doctypeName = s.substring(s.indexOf("(")+1,s.lastIndexOf(")"));	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
				} 
				if(s.contains("{")) {	//$NON-NLS-1$
					doctypeName = s.substring(0,s.indexOf("{"));	//$NON-NLS-1$
				}
				if(s.contains("array[")) {	//$NON-NLS-1$
					doctypeName = doctypeName.substring(6);
					isArray = true;
				}
				final NSRecord nsRec = (NSRecord) this._ns.getNode(NSName.create(doctypeName));
				if(nsRec != null) {
					tempRoot = nsRec;
					oneOfs.add(nsRec.getNSName());
					if(!isArray && value instanceof IData) {
						Values vals = Values.use((IData)value); 
						boolean foundAtLeastOneField = false;
						for(NSField field : nsRec.getFields()) {
							fieldPartOfComposed.add(field.getName());
							if(vals.containsKey(field.getName())) {
								IDataUtil.put(wrapperData.getCursor(), field.getName(), vals.get(field.getName()));
								foundAtLeastOneField = true;
							}
						}
						if(foundAtLeastOneField) {
							OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(wrapperData, tempRoot);
							tempValidator.setNamespace(_ns);
							try {
								IData result = tempValidator.validate();
								boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
								if (!tempIsValid) {
									results.put(s, result);
								}
		
							} catch (WMDocumentException e) {
								JournalLogger.logError(Integer.parseInt("0"), 166, e);
							}
						} else {
							missingFields++;
						}
					} else if(isArray && value instanceof IData[]) {
						IData[] dataArr = (IData[])value;
						if(dataArr.length == 0) {
							missingFields++;
						}
						for(IData data : dataArr) {
							wrapperData = IDataFactory.create();
							Values vals = Values.use(data); 
							boolean foundAtLeastOneField = true;
							for(NSField field : nsRec.getFields()) {
								if(vals.containsKey(field.getName())) {
									IDataUtil.put(wrapperData.getCursor(), field.getName(), vals.get(field.getName()));
									foundAtLeastOneField = true;
								}
							}
							if(foundAtLeastOneField) {
								OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(wrapperData, tempRoot);
								tempValidator.setNamespace(_ns);
								try {
									IData result = tempValidator.validate();
									boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
									if (!tempIsValid) {
										results.put(s, result);
										// The loop stops at the first failing element, so errors
										// from later elements of the same entry are never
										// reported.
										break;
									}		
								} catch (WMDocumentException e) {
									JournalLogger.logError(Integer.parseInt("0"), 166, e);
								}
							}
						}
					} else {
						missingFields++;
					}
				} else {
					if(!s.equals("object")) {	//$NON-NLS-1$
						missingFields++;
					}
				}
			}
			int noOfInvalids = results.size() + missingFields;
			int noOfFields = oneOf.length;
			if (noOfFields - noOfInvalids != 1) {
				if (results.size() == 0) {
					_workspace.addError(location, fieldNameStr, CODE_ONE_OF, new LocalizedMessage(
							ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ONE_OF, null));
				} else {
					for (Map.Entry<String, IData> entry : results.entrySet()) {
						IData result = entry.getValue();
						IDataMap resultMap = new IDataMap(result);
						IData[] errors = resultMap.getAsIDataArray("errors");
						for (IData error : errors) {
							IDataMap errorMap = new IDataMap(error);
							_workspace.addError(location, fieldNameStr + errorMap.getAsString("pathName"), CODE_ONE_OF,
									errorMap.getAsString("errorMessage"));
						}
					}
				}
			}
		}

		// Errors are added only when every entry failed, and each nested error becomes a generic
		// OAS-018 message. An entry that does not resolve, or whose shape does not match the
		// value, adds no failure, so one such entry keeps the check passing.
		if (anyOf != null && anyOf.length > 0) {
			Map<String, IData> results = new HashMap<>();
			List<NSName> anyOfs = new ArrayList<>();
			for (String s : anyOf) {
				IData wrapperData = IDataFactory.create();
				NSRecord tempRoot = null;
				String doctypeName = s;
				boolean isArray = false;
				if(s.startsWith("object") && !s.equals("object")) {	//$NON-NLS-1$ //$NON-NLS-2$
					doctypeName = s.substring(s.indexOf("(") + 1,s.lastIndexOf(")"));	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
				} 
				if(s.contains("{")) {	//$NON-NLS-1$
					doctypeName = s.substring(0,s.indexOf("{"));	//$NON-NLS-1$
				}
				if(s.contains("array[")) {	//$NON-NLS-1$
					isArray = true;
					doctypeName = doctypeName.substring(6);
				}
				final NSRecord nsRec = (NSRecord) this._ns.getNode(NSName.create(doctypeName));
				if(nsRec != null) {
					tempRoot = nsRec;
					if(!isArray && value instanceof IData) {
						Values vals = null;
						if(value instanceof Values) {
							vals = (Values)value; 
						} else {
							vals = Values.use((IData)value); 
						}
						anyOfs.add(nsRec.getNSName());
						boolean foundAtLeastOneField = true;
						for(NSField field : nsRec.getFields()) {
							fieldPartOfComposed.add(field.getName());
							if(vals.containsKey(field.getName())) {
								IDataUtil.put(wrapperData.getCursor(), field.getName(), vals.get(field.getName()));
								foundAtLeastOneField = true;
							}
						}
						if(foundAtLeastOneField) {
							OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(wrapperData, tempRoot);
							tempValidator.setNamespace(_ns);
							try {
								IData result = tempValidator.validate();
								boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
								if (!tempIsValid) {
									results.put(s, result);
								}
		
							} catch (WMDocumentException e) {
								JournalLogger.logError(Integer.parseInt("0"), 166, e);
							}
						}
					} else if(isArray && value instanceof IData[]) {
						IData[] dataArr = (IData[])value;
						for(IData data : dataArr) {
							wrapperData = IDataFactory.create();
							Values vals = Values.use(data); 
							boolean foundAtLeastOneField = true;
							for(NSField field : nsRec.getFields()) {
								if(vals.containsKey(field.getName())) {
									IDataUtil.put(wrapperData.getCursor(), field.getName(), vals.get(field.getName()));
									foundAtLeastOneField = true;
								}
							}
							if(foundAtLeastOneField) {
								OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(wrapperData, tempRoot);
								tempValidator.setNamespace(_ns);
								try {
									IData result = tempValidator.validate();
									boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
									if (!tempIsValid) {
										results.put(s, result);
										break;
									}		
								} catch (WMDocumentException e) {
									JournalLogger.logError(Integer.parseInt("0"), 166, e);
								}
							}
						}
					}
				}
			}
			int noOfInvalids = results.size();
			int noOfFields = anyOf.length;
			if (noOfFields - noOfInvalids == 0) {
				for (Map.Entry<String, IData> entry : results.entrySet()) {
					IData result = entry.getValue();
					IDataMap resultMap = new IDataMap(result);
					IData[] errors = resultMap.getAsIDataArray("errors");
					for (IData error : errors) {
						IDataMap errorMap = new IDataMap(error);
						_workspace.addError(location, fieldNameStr + errorMap.getAsString("pathName"), CODE_ANY_OF,
								new LocalizedMessage(ValidationMessageBundle.class,
										ValidationMessageBundle.MESSAGE_ANY_OF, null));

					}
				}
			}
		}

		if (!Strings.isEmpty(not)) {
			NSNode notNode = this._ns.getNode(NSName.create(not));
			if (notNode != null && (notNode instanceof NSRecord)) {
				// The whole value is cast to IData and validated against the not type. A pass is
				// reported as OAS-020.
				OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator((IData)value, (NSRecord) notNode);
				tempValidator.setNamespace(_ns);
				try {
					IData result = tempValidator.validate();
					boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
					if (tempIsValid) {
						_workspace.addError(location, fieldNameStr, CODE_NOT, new LocalizedMessage(
								ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NOT, null));
					}
				} catch (WMDocumentException e) {}
			}
		}
		
		
		// fields not covered by any composed schema are validated as a plain record
		if(record instanceof NSRecord) {
			// This step applies only to record schemas. A composed scalar field, which reaches
			// this method from validateSingleRecord, stops before it. Example: record fields [id,
			// name, extra], with a branch that declares id and name, leave only extra to be
			// checked here. If no field is left, the plain walk is skipped.
			NSRecord actualRec = ((NSRecord) record);
			NSRecord tempRec = new NSRecord(_ns, actualRec.getName(), actualRec.getDimensions());
			IData wrapperData = IDataFactory.create();
			Values vals = null;
			if(value instanceof Values) {
				vals = (Values)value; 
			} else {
				vals = Values.use((IData)value); 
			}
			for(NSField field : ((NSRecord) record).getFields()) {
				if(!fieldPartOfComposed.contains(field.getName())) {
					tempRec.addField(actualRec.getFieldByName(field.getName()));
					if(vals.containsKey(field.getName())) {
						IDataUtil.put(wrapperData.getCursor(), field.getName(), vals.get(field.getName()));
					}
				}
			}
			if(tempRec.getFieldCount() != 0) {
				validateSingleRecord(tempRec,wrapperData,location,fieldNameStr);
			}
		}

	}

	/**
	 * additionalProperties is a string with three meanings. The text true allows undeclared keys
	 * but checks how many there are against minProperties and maxProperties. The text false
	 * forbids them. Any other text names a document type that every undeclared value is validated
	 * against. An empty or missing setting skips the check.
	 */
	private void checkAdditionalProperties(NSRecord record, IData rootIData, String location, String fieldNameStr) {
		OpenAPIProperties openAPIProperties = (OpenAPIProperties) record.getJsonSchemaProperties();
		if (openAPIProperties == null) {
			return;
		}

		String additionalProps = openAPIProperties.getAdditionalProperties();

		if (Strings.isEmpty(additionalProps))
			return;

		if ("true".equals(additionalProps)) {
			Integer minProp = openAPIProperties.getMinProperties();
			Integer maxProp = openAPIProperties.getMaxProperties();

			if (minProp == null && maxProp == null) {
				return;
			} else {
				// Only undeclared keys are counted, not all keys. Example: with declared fields
				// [id], the document {id, x, y} and maxProperties 1, the count is 2 > 1, which
				// gives one OAS-016 error.
				int count = 0;
				IDataMap map = new IDataMap(rootIData);
				for (String key : map.keySet()) {
					if (record.getFieldByName(key) == null) {
						count++;
					}
				}
				if (minProp != null && count < minProp) {
					_workspace.addError(location, fieldNameStr, CODE_ADDITIONAL_PROPERTIES_MINIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_ADDITIONAL_PROPERTIES_MINIMUM, null,
									new Object[] { count, minProp }));
				}
				if (maxProp != null && count > maxProp) {
					_workspace.addError(location, fieldNameStr, CODE_ADDITIONAL_PROPERTIES_MAXIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_ADDITIONAL_PROPERTIES_MAXIMUM, null,
									new Object[] { count, maxProp }));
				}
			}
		} else if ("false".equals(additionalProps)) {

			IDataMap map = new IDataMap(rootIData);
			for (String key : map.keySet()) {
				if (record.getFieldByName(key) == null) {
					// One error is added for each undeclared key. All of them share this record's
					// location and name, so the key itself does not appear in the path.
					_workspace.addError(location, fieldNameStr, CODE_ADDITIONAL_PROPERTIES_EXTRA, new LocalizedMessage(
							ValidationMessageBundle.class,
							ValidationMessageBundle.MESSAGE_ADDITIONAL_PROPERTIES_FALSE, null));
				}
			}
		} else {
			// The named type is looked up in the namespace. A value that is not a document is
			// wrapped under the type's first field name, so a scalar can be checked by a document
			// type with one field. Documents and document arrays are passed on unchanged.
			NSNode node = this._ns.getNode(NSName.create(additionalProps));
			if (node != null && (node instanceof NSRecord)) {
				NSRecord nodeRecord = (NSRecord) node;
				IDataMap dataMap = new IDataMap(rootIData);
				for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
					NSField recField = record.getFieldByName(entry.getKey());
					if (recField == null) {
						Object value = entry.getValue();
						Object addData = value;
						if (!(value instanceof IData) && !(value instanceof IData[])) {
							addData = IDataFactory
									.create(new Object[][] { { nodeRecord.getField(0).getName(), value } });
						}
						if (nodeRecord instanceof NSRecord) {
							// Undeclared entries are reported one level down: the location is the
							// parent location, a slash and the parent name, and the key is used as
							// the name.
							validateNSRecord((NSRecord) nodeRecord, addData, location + "/" + fieldNameStr,
									entry.getKey());
						} else if (nodeRecord instanceof NSRecordRef) {
							validateNSRecordRef((NSRecordRef) nodeRecord, value, location + "/" + fieldNameStr,
									entry.getKey());
						} else {
							validateNSField(nodeRecord, value, location + "/" + fieldNameStr, entry.getKey());
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves the reference to its record. A document array for a reference with dimension 1 is
	 * validated element by element under the same name, with no index suffix and no array-level
	 * checks. Any other value, null included, goes to validateNSRecord whole.
	 */
	private void validateNSRecordRef(NSRecordRef recRef, Object values, String location, String fieldNameStr) {
		NSRecord rec = recRef.getNSRecord();
		if (values instanceof IData[] && recRef.getDimensions() == 1) {
			for (IData data : (IData[]) values) {
				validateNSRecord(rec, data, location, fieldNameStr);
			}
		} else {
			validateNSRecord(rec, values, location, fieldNameStr);
		}
	}

	/**
	 * Null returns straight away, because validateSingleRecord has already checked nullability.
	 * The type check runs only when the field declares an OpenAPI type. Scalars then go to the
	 * matching constraint overload. Typed arrays get item-count checks first, and each element
	 * that is not null is checked under a name such as tags[2]. That name is built from the
	 * field's own name, not from recordNameStr. Classes that are not listed get no constraint
	 * checks.
	 */
	private void validateNSField(NSField field, Object value, String location, String recordNameStr) {

		if (value == null)
			return;

		if (!Strings.isEmpty(((OpenAPIProperties) field.getJsonSchemaProperties()).getType()))
			checkType(field, value, location, recordNameStr);

		if (value instanceof String) {
			checkOpenAPIConstraints(field, (String) value, location, recordNameStr);
		} else if (value instanceof String[]) {
			checkArrays(field, value, location, recordNameStr);

			int index = 0;
			for (String s : (String[]) value) {
				String fieldNameStr = field.getName() + "[" + index + "]";
				index++;
				if (s != null) {
					checkOpenAPIConstraints(field, s, location, fieldNameStr);
				}
			}
		} else if (value instanceof Date) {
			checkOpenAPIConstraints(field, (Date) value, location, recordNameStr);
		} else if (value instanceof Date[]) {
			checkArrays(field, value, location, recordNameStr);

			int index = 0;
			for (Date s : (Date[]) value) {
				String fieldNameStr = field.getName() + "[" + index + "]";
				index++;
				if (s != null) {
					checkOpenAPIConstraints(field, s, location, fieldNameStr);
				}
			}
		} else if (value instanceof Integer) {
			checkOpenAPIConstraints(field, (Integer) value, location, recordNameStr);
		} else if (value instanceof Integer[]) {
			checkArrays(field, value, location, recordNameStr);

			int index = 0;
			for (Integer s : (Integer[]) value) {
				String fieldNameStr = field.getName() + "[" + index + "]";
				index++;
				if (s != null) {
					checkOpenAPIConstraints(field, s, location, fieldNameStr);
				}
			}
		} else if (value instanceof Long) {
			checkOpenAPIConstraints(field, (Long) value, location, recordNameStr);
		} else if (value instanceof Long[]) {
			checkArrays(field, value, location, recordNameStr);

			int index = 0;
			for (Long s : (Long[]) value) {
				String fieldNameStr = field.getName() + "[" + index + "]";
				index++;
				if (s != null) {
					checkOpenAPIConstraints(field, s, location, fieldNameStr);
				}
			}
		} else if (value instanceof BigInteger) {
			checkOpenAPIConstraints(field, (BigInteger) value, location, recordNameStr);
		} else if (value instanceof BigInteger[]) {
			checkArrays(field, value, location, recordNameStr);

			int index = 0;
			for (BigInteger s : (BigInteger[]) value) {
				String fieldNameStr = field.getName() + "[" + index + "]";
				index++;
				if (s != null) {
					checkOpenAPIConstraints(field, s, location, fieldNameStr);
				}
			}
		} else if (value instanceof Float) {
			checkOpenAPIConstraints(field, (Float) value, location, recordNameStr);
		} else if (value instanceof Float[]) {
			checkArrays(field, value, location, recordNameStr);

			int index = 0;
			for (Float s : (Float[]) value) {
				String fieldNameStr = field.getName() + "[" + index + "]";
				index++;
				if (s != null) {
					checkOpenAPIConstraints(field, s, location, fieldNameStr);
				}
			}
		} else if (value instanceof Double) {
			checkOpenAPIConstraints(field, (Double) value, location, recordNameStr);
		} else if (value instanceof Double[]) {
			checkArrays(field, value, location, recordNameStr);

			int index = 0;
			for (Double s : (Double[]) value) {
				String fieldNameStr = field.getName() + "[" + index + "]";
				index++;
				if (s != null) {
					checkOpenAPIConstraints(field, s, location, fieldNameStr);
				}
			}
		} else if (value instanceof BigDecimal) {
			checkOpenAPIConstraints(field, (BigDecimal) value, location, recordNameStr);
		} else if (value instanceof BigDecimal[]) {
			checkArrays(field, value, location, recordNameStr);

			int index = 0;
			for (BigDecimal s : (BigDecimal[]) value) {
				String fieldNameStr = field.getName() + "[" + index + "]";
				index++;
				if (s != null) {
					checkOpenAPIConstraints(field, s, location, fieldNameStr);
				}
			}
		} else if (value instanceof Boolean) {
			checkOpenAPIConstraints(field, (Boolean) value, location, recordNameStr);
		} else if (value instanceof Boolean[]) {
			checkArrays(field, value, location, recordNameStr);

			int index = 0;
			for (Boolean s : (Boolean[]) value) {
				String fieldNameStr = field.getName() + "[" + index + "]";
				index++;
				if (s != null) {
					checkOpenAPIConstraints(field, s, location, fieldNameStr);
				}
			}
		}

	}

	/**
	 * Array.getLength works on any array class, so the same code serves document arrays and scalar
	 * arrays. uniqueItems puts the elements in a HashSet and compares them with equals and
	 * hashCode. Example: [a, b, a] has length 3 but only 2 distinct values, which gives OAS-013.
	 */
	private void checkArrays(NSField field, Object value, String location, String fieldNameStr) {
		OpenAPIProperties openAPIProperties = (OpenAPIProperties) field.getJsonSchemaProperties();

		int arrayLength = Array.getLength(value);
		if (openAPIProperties.getMinItems() != null) {
			int minItems = openAPIProperties.getMinItems();
			if (arrayLength < minItems) {
				_workspace.addError(location, fieldNameStr, CODE_MIN_ITEMS,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_ARRAY_MINIMUM_ITEMS, "",
								new Object[] { minItems, arrayLength }));
			}
		}
		if (openAPIProperties.getMaxItems() != null) {
			int maxItems = openAPIProperties.getMaxItems();
			if (arrayLength > maxItems) {
				_workspace.addError(location, fieldNameStr, CODE_MAX_ITEMS,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_ARRAY_MAXIMUM_ITEMS, "",
								new Object[] { maxItems, arrayLength }));
			}
		}
		if (openAPIProperties.getUniqueItems() != null && openAPIProperties.getUniqueItems()) {
			List list = Arrays.asList((Object[]) value);
			int uniqueCount = (new HashSet(list)).size();
			if (uniqueCount != arrayLength) {
				_workspace.addError(location, fieldNameStr, CODE_UNIQUE_ITEMS, new LocalizedMessage(
						ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ARRAY_UNIQUE_ITEMS, ""));
			}
		}
	}

	/**
	 * Booleans support only the enum rule.
	 */
	private void checkOpenAPIConstraints(NSField field, Boolean instance, String location, String fieldNameStr) {
		OpenAPIProperties openAPIProperties = (OpenAPIProperties) field.getJsonSchemaProperties();
		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), instance, location);
	}

	/**
	 * multipleOf is worked out in BigDecimal from the double's canonical decimal form. So 0.3 with
	 * multipleOf 0.1 leaves a remainder of 0.0 and passes, where double arithmetic would leave a
	 * small residue. NaN and infinite values have no decimal form and fail whenever multipleOf is
	 * set.
	 */
	private void checkOpenAPIConstraints(NSField field, Double instance, String location, String fieldNameStr) {
		double value = instance;
		OpenAPIProperties openAPIProperties = (OpenAPIProperties) field.getJsonSchemaProperties();

		BigDecimal multipleOf = openAPIProperties.getMultipleOf();
		if (multipleOf != null && (Double.isNaN(value) || Double.isInfinite(value)
				|| BigDecimal.valueOf(value).remainder(multipleOf).signum() != 0)) {
			_workspace.addError(location, fieldNameStr, CODE_MULTIPLE_OF,
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MULTIPLE_OF, "",
							new Object[] { Double.toString(multipleOf.doubleValue()), instance.toString() }));
		}

		BigDecimal maximum = openAPIProperties.getMaximum();
		Boolean exclusiveMaximum = openAPIProperties.getExclusiveMaximum();
		// Bounds are compared as doubles. An exclusive bound also rejects equality, while an
		// inclusive bound rejects only values beyond it. Example: an exclusive maximum of 10
		// rejects 10.0, and an inclusive one accepts it.
		if (maximum != null) {
			double maxValue = maximum.doubleValue();
			if (exclusiveMaximum != null && exclusiveMaximum) {
				if (value >= maxValue) {
					_workspace.addError(location, fieldNameStr, CODE_MAXIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_MAXIMUM_EXCLUDE, "",
									new Object[] { Double.toString(maxValue), instance.toString() }));
				}
			} else if (value > maxValue) {
				_workspace.addError(location, fieldNameStr, CODE_MAXIMUM,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_MAXIMUM_INCLUDE, "",
								new Object[] { Double.toString(maxValue), instance.toString() }));
			}
		}

		BigDecimal minimum = openAPIProperties.getMinimum();
		Boolean exclusiveMinimum = openAPIProperties.getExclusiveMinimum();
		if (minimum != null) {
			double minValue = minimum.doubleValue();
			if (exclusiveMinimum != null && exclusiveMinimum) {
				if (value <= minValue) {
					_workspace.addError(location, fieldNameStr, CODE_MINIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_MINIMUM_EXCLUDE, "",
									new Object[] { Double.toString(minValue), instance.toString() }));
				}
			} else if (value < minValue) {
				_workspace.addError(location, fieldNameStr, CODE_MINIMUM,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_MINIMUM_INCLUDE, "",
								new Object[] { Double.toString(minValue), instance.toString() }));
			}
		}

		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), instance, location);
	}

	/**
	 * multipleOf goes through Float.toString, so the float's shortest decimal form is used. For
	 * example, 0.3f becomes 0.3 rather than its longer binary expansion, and passes with
	 * multipleOf 0.1.
	 */
	private void checkOpenAPIConstraints(NSField field, Float instance, String location, String fieldNameStr) {
		float value = instance;
		OpenAPIProperties openAPIProperties = (OpenAPIProperties) field.getJsonSchemaProperties();

		BigDecimal multipleOf = openAPIProperties.getMultipleOf();
		if (multipleOf != null && (Float.isNaN(value) || Float.isInfinite(value)
				|| new BigDecimal(Float.toString(value)).remainder(multipleOf).signum() != 0)) {
			_workspace.addError(location, fieldNameStr, CODE_MULTIPLE_OF,
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MULTIPLE_OF, "",
							new Object[] { Float.valueOf(multipleOf.floatValue()), Float.valueOf(value) }));
		}

		BigDecimal maximum = openAPIProperties.getMaximum();
		Boolean exclusiveMaximum = openAPIProperties.getExclusiveMaximum();
		if (maximum != null) {
			// The bound is narrowed to float before the comparison, so a bound such as 0.1 is
			// compared as the nearest float value.
			float maxValue = maximum.floatValue();
			if (exclusiveMaximum != null && exclusiveMaximum) {
				if (value >= maxValue) {
					_workspace.addError(location, fieldNameStr, CODE_MAXIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_MAXIMUM_EXCLUDE, "",
									new Object[] { Float.valueOf(maxValue), Float.valueOf(value) }));
				}
			} else if (value > maxValue) {
				_workspace.addError(location, fieldNameStr, CODE_MAXIMUM,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_MAXIMUM_INCLUDE, "",
								new Object[] { Float.valueOf(maxValue), Float.valueOf(value) }));
			}
		}

		BigDecimal minimum = openAPIProperties.getMinimum();
		Boolean exclusiveMinimum = openAPIProperties.getExclusiveMinimum();
		if (minimum != null) {
			float minValue = minimum.floatValue();
			if (exclusiveMinimum != null && exclusiveMinimum) {
				if (value <= minValue) {
					_workspace.addError(location, fieldNameStr, CODE_MINIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_MINIMUM_EXCLUDE, "",
									new Object[] { Float.valueOf(minValue), Float.valueOf(value) }));
				}
			} else if (value < minValue) {
				_workspace.addError(location, fieldNameStr, CODE_MINIMUM,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_MINIMUM_INCLUDE, "",
								new Object[] { Float.valueOf(minValue), Float.valueOf(value) }));
			}
		}

		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), instance, location);
	}

	/**
	 * multipleOf and both bounds are cut down to integers with toBigInteger. Example: a maximum of
	 * 10.9 compares as 10, so 10 passes the inclusive check and 11 fails. compareVal compares the
	 * bound with the value, so -1 means the value is above the maximum, and 1 means it is below
	 * the minimum.
	 */
	private void checkOpenAPIConstraints(NSField field, BigInteger instance, String location, String fieldNameStr) {
		OpenAPIProperties openAPIProperties = (OpenAPIProperties) field.getJsonSchemaProperties();

		BigDecimal multipleOf = openAPIProperties.getMultipleOf();
		if (multipleOf != null) {
			BigInteger rem = instance.remainder(multipleOf.toBigInteger());
			if (rem.compareTo(BigInteger.ZERO) != 0.0D) {
				_workspace.addError(location, fieldNameStr, CODE_MULTIPLE_OF,
						new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MULTIPLE_OF,
								"", new Object[] { multipleOf, instance }));
			}
		}

		BigDecimal maximum = (BigDecimal) openAPIProperties.getMaximum();
		Boolean exclusiveMaximum = (Boolean) openAPIProperties.getExclusiveMaximum();
		if (maximum != null) {
			int compareVal = maximum.toBigInteger().compareTo(instance);
			if (exclusiveMaximum != null && exclusiveMaximum.booleanValue()) {
				if (compareVal == -1 || compareVal == 0) {
					_workspace.addError(location, fieldNameStr, CODE_MAXIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_MAXIMUM_EXCLUDE, "",
									new Object[] { maximum, instance }));
				}
			} else if (compareVal == -1) {
				_workspace.addError(location, fieldNameStr, CODE_MAXIMUM,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_MAXIMUM_INCLUDE, "",
								new Object[] { maximum, instance }));
			}
		}

		BigDecimal minimum = (BigDecimal) openAPIProperties.getMinimum();
		Boolean exclusiveMinimum = (Boolean) openAPIProperties.getExclusiveMinimum();
		if (minimum != null) {
			int compareVal = minimum.toBigInteger().compareTo(instance);
			if (exclusiveMinimum != null && exclusiveMinimum.booleanValue()) {
				if (compareVal == 1 || compareVal == 0) {
					_workspace.addError(location, fieldNameStr, CODE_MINIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_MINIMUM_EXCLUDE, "",
									new Object[] { minimum, instance }));
				}
			} else if (compareVal == 1) {
				_workspace.addError(location, fieldNameStr, CODE_MINIMUM,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_MINIMUM_INCLUDE, "",
								new Object[] { minimum, instance }));
			}
		}

		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), instance, location);
	}

	/**
	 * Everything stays in BigDecimal, so bounds and multipleOf are exact. Example: 1.25 with
	 * multipleOf 0.25 leaves a remainder of 0 and passes. compareTo ignores scale, so a maximum of
	 * 10 counts as equal to a value of 10.00.
	 */
	private void checkOpenAPIConstraints(NSField field, BigDecimal instance, String location, String fieldNameStr) {
		OpenAPIProperties openAPIProperties = (OpenAPIProperties) field.getJsonSchemaProperties();
		BigDecimal multipleOf = openAPIProperties.getMultipleOf();
		if (multipleOf != null) {
			BigDecimal rem = instance.remainder(multipleOf);
			if (rem.compareTo(BigDecimal.ZERO) != 0.0D) {
				_workspace.addError(location, fieldNameStr, CODE_MULTIPLE_OF,
						new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MULTIPLE_OF,
								"", new Object[] { multipleOf.toString(), instance.toString() }));
			}
		}
		BigDecimal maximum = openAPIProperties.getMaximum();
		Boolean exclusiveMaximum = openAPIProperties.getExclusiveMaximum();
		if (maximum != null) {
			long maxValue = maximum.longValue();
			int compareVal = maximum.compareTo(instance);
			if (exclusiveMaximum != null && exclusiveMaximum) {
				if (compareVal == -1 || compareVal == 0) {
					_workspace.addError(location, fieldNameStr, CODE_MAXIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_MAXIMUM_EXCLUDE, "",
									new Object[] { maximum.toString(), instance.toString() }));
				}
			} else if (compareVal == -1) {
				_workspace.addError(location, fieldNameStr, CODE_MAXIMUM,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_MAXIMUM_INCLUDE, "",
								new Object[] { maximum.toString(), instance.toString() }));
			}
		}

		BigDecimal minimum = openAPIProperties.getMinimum();
		Boolean exclusiveMinimum = openAPIProperties.getExclusiveMinimum();
		if (minimum != null) {
			int compareVal = minimum.compareTo(instance);
			if (exclusiveMinimum != null && exclusiveMinimum) {
				if (compareVal == 1 || compareVal == 0) {
					_workspace.addError(location, fieldNameStr, CODE_MINIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_MINIMUM_EXCLUDE, "",
									new Object[] { minimum.toString(), instance.toString() }));
				}
			} else if (compareVal == 1) {
				_workspace.addError(location, fieldNameStr, CODE_MINIMUM,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_MINIMUM_INCLUDE, "",
								new Object[] { minimum.toString(), instance.toString() }));
			}
		}
		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), instance, location);
	}

	/**
	 * multipleOf and both bounds are cut down to long with longValue. Example: multipleOf 2.5 acts
	 * as 2, and a maximum of 10.7 acts as 10, so 11 fails an inclusive maximum.
	 */
	private void checkOpenAPIConstraints(NSField field, Long instance, String location, String fieldNameStr) {
		long value = instance;
		OpenAPIProperties openAPIProperties = (OpenAPIProperties) field.getJsonSchemaProperties();

		BigDecimal multipleOf = openAPIProperties.getMultipleOf();
		if (multipleOf != null && value % multipleOf.longValue() != 0L) {
			_workspace.addError(location, fieldNameStr, CODE_MULTIPLE_OF,
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MULTIPLE_OF, "",
							new Object[] { Long.valueOf(multipleOf.longValue()), Long.valueOf(value) }));
		}

		BigDecimal maximum = openAPIProperties.getMaximum();
		Boolean exclusiveMaximum = openAPIProperties.getExclusiveMaximum();
		if (maximum != null) {
			long maxValue = maximum.longValue();
			if (exclusiveMaximum != null && exclusiveMaximum) {
				if (value >= maxValue) {
					_workspace.addError(location, fieldNameStr, CODE_MAXIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_MAXIMUM_EXCLUDE, "",
									new Object[] { Long.valueOf(maxValue), Long.valueOf(value) }));
				}
			} else if (value > maxValue) {
				_workspace.addError(location, fieldNameStr, CODE_MAXIMUM,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_MAXIMUM_INCLUDE, "",
								new Object[] { Long.valueOf(maxValue), Long.valueOf(value) }));
			}
		}

		BigDecimal minimum = openAPIProperties.getMinimum();
		Boolean exclusiveMinimum = openAPIProperties.getExclusiveMinimum();
		if (minimum != null) {
			long minValue = minimum.longValue();
			if (exclusiveMinimum != null && exclusiveMinimum) {
				if (value <= minValue) {
					_workspace.addError(location, fieldNameStr, CODE_MINIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_MINIMUM_EXCLUDE, "",
									new Object[] { Long.valueOf(minValue), Long.valueOf(value) }));
				}
			} else if (value < minValue) {
				_workspace.addError(location, fieldNameStr, CODE_MINIMUM,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_MINIMUM_INCLUDE, "",
								new Object[] { Long.valueOf(minValue), Long.valueOf(value) }));
			}
		}

		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), instance, location);
	}

	/**
	 * Same rules as the Long overload, but through intValue. A bound outside the int range is
	 * reduced to its low-order bits before it is compared.
	 */
	private void checkOpenAPIConstraints(NSField field, Integer instance, String location, String fieldNameStr) {
		int value = instance;
		OpenAPIProperties openAPIProperties = (OpenAPIProperties) field.getJsonSchemaProperties();

		BigDecimal multipleOf = openAPIProperties.getMultipleOf();
		if (multipleOf != null && value % multipleOf.intValue() != 0) {
			_workspace.addError(location, fieldNameStr, CODE_MULTIPLE_OF,
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MULTIPLE_OF, "",
							new Object[] { Integer.valueOf(multipleOf.intValue()), Integer.valueOf(value) }));
		}

		BigDecimal maximum = openAPIProperties.getMaximum();
		Boolean exclusiveMaximum = openAPIProperties.getExclusiveMaximum();
		if (maximum != null) {
			int maxValue = maximum.intValue();
			if (exclusiveMaximum != null && exclusiveMaximum) {
				if (value >= maxValue) {
					_workspace.addError(location, fieldNameStr, CODE_MAXIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_MAXIMUM_EXCLUDE, "",
									new Object[] { Integer.valueOf(maxValue), Integer.valueOf(value) }));
				}
			} else if (value > maxValue) {
				_workspace.addError(location, fieldNameStr, CODE_MAXIMUM,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_MAXIMUM_INCLUDE, "",
								new Object[] { Integer.valueOf(maxValue), Integer.valueOf(value) }));
			}
		}

		BigDecimal minimum = openAPIProperties.getMinimum();
		Boolean exclusiveMinimum = openAPIProperties.getExclusiveMinimum();
		if (minimum != null) {
			int minValue = minimum.intValue();
			if (exclusiveMinimum != null && exclusiveMinimum) {
				if (value <= minValue) {
					_workspace.addError(location, fieldNameStr, CODE_MINIMUM,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_MINIMUM_EXCLUDE, "",
									new Object[] { Integer.valueOf(minValue), Integer.valueOf(value) }));
				}
			} else if (value < minValue) {
				_workspace.addError(location, fieldNameStr, CODE_MINIMUM,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_MINIMUM_INCLUDE, "",
								new Object[] { Integer.valueOf(minValue), Integer.valueOf(value) }));
			}
		}

		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), instance, location);
	}

	/**
	 * Length is String.length, which counts UTF-16 units. A character outside the Basic
	 * Multilingual Plane therefore counts as two toward minLength and maxLength.
	 */
	private void checkOpenAPIConstraints(NSField field, String instance, String location, String fieldNameStr) {
		OpenAPIProperties openAPIProperties = (OpenAPIProperties) field.getJsonSchemaProperties();
		int length = instance.length();
		if (openAPIProperties.getMinLength() != null && length < openAPIProperties.getMinLength()) {
			_workspace.addError(location, fieldNameStr, CODE_MINLENGTH,
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINLENGTH, "",
							new Object[] { openAPIProperties.getMinLength(), Integer.valueOf(length) }));
		}
		if (openAPIProperties.getMaxLength() != null && length > openAPIProperties.getMaxLength()) {
			_workspace.addError(location, fieldNameStr, CODE_MAXLENGTH,
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXLENGTH, "",
							new Object[] { openAPIProperties.getMaxLength(), Integer.valueOf(length) }));
		}
		checkPattern(fieldNameStr, openAPIProperties.getPattern(), instance, location);
		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), instance, location);
	}

	/**
	 * Date enum entries are parsed one at a time. With format date they are ISO local dates taken
	 * at the start of that day in the default time zone; otherwise they are ISO offset date-times.
	 * A match needs the same instant down to the millisecond. An entry that is not a string in the
	 * expected form makes the parse throw instead of counting as a mismatch.
	 */
	private void checkOpenAPIConstraints(NSField field, Date instance, String location, String fieldNameStr) {
		OpenAPIProperties openAPIProperties = (OpenAPIProperties) field.getJsonSchemaProperties();
		List enumProperty = openAPIProperties.getEnumProperty();
		if (enumProperty != null && !enumProperty.isEmpty()) {
			boolean isDate = "date".equals(openAPIProperties.getFormat());
			boolean matches = false;
			for (Object enumObj : enumProperty) {
				Date enumDate = null;
				if (isDate) {
					LocalDate localDate = LocalDate.parse((CharSequence) enumObj, DateTimeFormatter.ISO_LOCAL_DATE);
					enumDate = Date.from(Instant.from(localDate.atStartOfDay(ZoneId.systemDefault())));
				} else {
					ZonedDateTime zonedDateTime = ZonedDateTime.parse((CharSequence) enumObj,
							DateTimeFormatter.ISO_OFFSET_DATE_TIME);
					enumDate = Date.from(zonedDateTime.toInstant());
				}
				if (enumDate.equals(instance)) {
					matches = true;
				}
			}
			if (!matches) {
				_workspace.addError(location, fieldNameStr, CODE_ENUM,
						new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ENUM, "",
								new Object[] {
										OpenAPIProperties.dateToString(instance, isDate),
										enumProperty.toString() }));
			}
		}
	}

	/**
	 * The value passes when at least one entry compares equal through compareWithEnum. A null or
	 * empty list skips the check.
	 */
	private void checkEnum(String name, List enumProperty, Object value, String location) {
		if (enumProperty == null || enumProperty.isEmpty()) {
			return;
		}
		long count = enumProperty.stream().filter((enumValue) -> {
			return compareWithEnum(enumValue, value);
		}).count();
		if (count < 1L)
			_workspace.addError(location, name, CODE_ENUM, new LocalizedMessage(ValidationMessageBundle.class,
					ValidationMessageBundle.MESSAGE_ENUM, "", new Object[] { value, enumProperty.toString() }));
	}

	/**
	 * Comparables of the same class are compared with compareTo, so BigDecimal 1.0 matches 1.00
	 * even though equals would say they differ. Values of different classes fall back to equals,
	 * so an Integer 1 never matches an enum entry stored as a Long 1.
	 */
	private boolean compareWithEnum(Object enumVal, Object value) {

		if ((enumVal instanceof Comparable) && enumVal.getClass() == value.getClass()) {
			return ((Comparable) enumVal).compareTo(value) == 0;
		}

		return value.equals(enumVal);
	}

	/**
	 * String.matches anchors the pattern at both ends, so the whole string must match. Example:
	 * the pattern [a-z]+ rejects abc1.
	 */
	private void checkPattern(String name, String pattern, String value, String location) {
		if (!Strings.isEmpty(pattern) && !value.matches(pattern)) {
			_workspace.addError(location, name, CODE_PATTERN,
					new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_PATTERN, "",
							new Object[] { pattern, value }));
		}
	}

	/**
	 * Checks the value's shape against the field's type code and dimension. Type 1 needs a String
	 * or a String[]. Type 2 needs an IData or an IData[]. Type 3 needs a matching wrapper class,
	 * and an array exactly when the dimension is 1. The String and IData branches do not test
	 * dimensions other than 0 and 1.
	 */
	void checkType(NSField field, Object value, String location, String fieldNameStr) {
		if (field.getType() == 1) {
			if (field.getDimensions() == 0 && !(value instanceof String)
					|| (field.getDimensions() == 1 && !(value instanceof String[])))
				_workspace.addError(location, fieldNameStr, CODE_TYPE, new LocalizedMessage(
						ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_STRING_EXPECTED, null));
		}

		if (field.getType() == 3) {
			Class[] wrapper_type_class = JavaWrapperType.getClasses();
			Class clazz = getObjectClass(value);
			// A non-zero wrapper type must equal the value's class exactly. It is looked up by
			// index in JavaWrapperType's class table, and zero skips this check.
			if (field.getJavaWrapperType() != 0 && clazz != wrapper_type_class[field.getJavaWrapperType()]) {
				_workspace.addError(location, fieldNameStr, CODE_TYPE,
						new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_WRAPPER_TYPE_EXPECTED, "",
								new Object[] { field.getJavaWrapperTypeString(), clazz.getName() }));
			}
			// For the class at table index 10, the shape rule works on bytes. A scalar must be a
			// byte[]. A list must be a byte[][], or an Object[] in which each element is a byte[],
			// with one error for each element that is not.
			if (clazz == wrapper_type_class[10]) {
				if (field.getDimensions() == 0 && value.getClass() != byte[].class) {
					_workspace.addError(location, fieldNameStr, CODE_TYPE,
							new LocalizedMessage(ValidationMessageBundle.class,
									ValidationMessageBundle.MESSAGE_ARRAY_EXPECTED, ""));
				} else if (field.getDimensions() == 1 && !(value instanceof byte[][])) {
					if (value instanceof Object[]) {
						Object[] os = (Object[]) value;
						for (Object obj : os) {
							if (obj.getClass() != byte[].class) {
								_workspace.addError(location, fieldNameStr, CODE_TYPE,
										new LocalizedMessage(ValidationMessageBundle.class,
												ValidationMessageBundle.MESSAGE_ARRAY_EXPECTED, ""));
							}
						}
					} else {
						_workspace.addError(location, fieldNameStr, CODE_TYPE,
								new LocalizedMessage(ValidationMessageBundle.class,
										ValidationMessageBundle.MESSAGE_ARRAY_EXPECTED, ""));
					}
				}
			} else if ((field.getDimensions() == 1 && !value.getClass().isArray())
					|| (field.getDimensions() == 0 && value.getClass().isArray())) {
				// In the other cases, dimension 1 needs some array and dimension 0 must not be an
				// array.
				_workspace.addError(location, fieldNameStr, CODE_TYPE, new LocalizedMessage(
						ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ARRAY_EXPECTED, ""));
			}
		}

		if (field.getType() == 2) {
			if (field.getDimensions() == 0 && !(value instanceof IData)
					|| (field.getDimensions() == 1 && !(value instanceof IData[])))
				_workspace.addError(location, fieldNameStr, CODE_TYPE, new LocalizedMessage(
						ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_VALUES_EXPECTED, null));
		}
	}

	/**
	 * Checks only nullability: a null value in a field that is not nillable gives OAS-002. A
	 * missing key is handled separately by the callers.
	 */
	private void checkGeneralConstraints(NSField field, Object value, String location, String fieldNameStr) {
		if (!(field.isNillable()) && value == null) {
			_workspace.addError(location, fieldNameStr, CODE_NULLABLE, new LocalizedMessage(
					ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_VALUE_IS_NULL, null));
		}
	}	

}
