/*
 * Describes one schema held in a schema registry: id, version, subject, origin URI, schema type
 * and framing format. It converts to and from both IData and Values using the same six string
 * keys, parsing types and version on the way in. Setting the origin URI also derives a "latest"
 * URI by replacing the last path segment, and that derived URI is never serialized. It is rebuilt
 * whenever the origin is read back. A static helper pulls the subject name out of a registry URI
 * and turns it into an identifier-safe name.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SchemaRegistryDescription implements ValuesCodable, IDataPortable, Cloneable {

  private static final String FIELD_SCHEMA_ID = "schemaId";
  private static final String FIELD_VERSION = "version";
  private static final String FIELD_SUBJECT = "subject";
  private static final String FIELD_ORIGIN_URI = "originURI";
  private static final String FIELD_SCHEMA_TYPE = "schemaType";
  private static final String FIELD_FRAMING_FORMAT = "framingFormat";


  public enum SchemaType {
    AVRO,
    JSON;

    // Default when null
    public static SchemaType fromString(String value) {
      // Blank or null means AVRO; other text is trimmed and upper-cased, so " json " gives JSON,
      // while an unknown name throws with the original text.
      if (value == null || value.trim().isEmpty()) {
        return AVRO;
      }
      try {
        return SchemaType.valueOf(value.trim().toUpperCase());
      } catch (IllegalArgumentException e) {
        throw new IllegalArgumentException("Unsupported schemaType: " + value, e);
      }
    }
  }

  public enum FramingFormat {
    GLOBAL_ID,
    ARTIFACT_ID;

    // Default framingFormat if blank is GLOBAL_ID
    public static FramingFormat fromString(String value) {
      // Same parsing rules as SchemaType.fromString, with GLOBAL_ID for blank input, so
      // "artifact_id" gives ARTIFACT_ID.
      if (value == null || value.trim().isEmpty()) {
        return GLOBAL_ID;
      }
      try {
        return FramingFormat.valueOf(value.trim().toUpperCase());
      } catch (IllegalArgumentException e) {
        throw new IllegalArgumentException("Unsupported framingFormat: " + value, e);
      }
    }
  }

  // Member variables
  private String schemaId;
  private int version;
  private String subject;
  private URI originURI;
  /**
   * Derived from originURI in setOriginURI and not part of either serialized form.
   */
  private URI latestURI;
  private FramingFormat framingFormat;
  private SchemaType schemaType;

  // ----------- Factory methods -----------
  public static SchemaRegistryDescription create(IData data) {
    SchemaRegistryDescription desc = new SchemaRegistryDescription();
    desc.setFromData(data);
    return desc;
  }

  public static SchemaRegistryDescription create(Values val) {
    SchemaRegistryDescription desc = new SchemaRegistryDescription();
    desc.setValues(val);
    return desc;
  }

  @Override
  public void setFromData(IData data) {
    IDataCursor cursor = data.getCursor();
    schemaId = IDataUtil.getString(cursor, FIELD_SCHEMA_ID);
    subject = IDataUtil.getString(cursor, FIELD_SUBJECT);
    // A missing version keeps the current value (0 on a new instance), while an unparsable one
    // such as "v3" becomes -1 and "3" becomes 3.
    String versionStr = IDataUtil.getString(cursor, FIELD_VERSION);
    if (versionStr != null) {
      try {
        this.version = Integer.parseInt(versionStr);
      } catch (NumberFormatException e) {
        this.version = -1;
      }
    }
    String uriStr = IDataUtil.getString(cursor, FIELD_ORIGIN_URI);
    // Going through setOriginURI also recomputes latestURI, and a malformed URI string surfaces as
    // IllegalArgumentException.
    if (uriStr != null && !uriStr.isEmpty()) {
      setOriginURI(uriStr);
    }
    String typeStr = IDataUtil.getString(cursor, FIELD_SCHEMA_TYPE);
    // fromString never returns null, so after loading both enums are always set, defaulting when
    // the key is missing.
    this.schemaType = SchemaType.fromString(typeStr);
    String frameStr = IDataUtil.getString(cursor, FIELD_FRAMING_FORMAT);
    this.framingFormat = FramingFormat.fromString(frameStr);
    cursor.destroy();
  }

  @Override
  public IData getAsData() {
    Object[][] o = {
        {FIELD_SCHEMA_ID, schemaId},
        {FIELD_VERSION, String.valueOf(version)},
        {FIELD_SUBJECT, subject},
        {FIELD_ORIGIN_URI, originURI != null ? originURI.toString() : null},
        {FIELD_SCHEMA_TYPE, schemaType != null ? schemaType.name() : null},
        {FIELD_FRAMING_FORMAT, framingFormat != null ? framingFormat.name() : null}
    };
    return IDataFactory.create(o);
  }

  @Override
  public void setValues(Values values) {
    // Mirrors setFromData field for field, reading from Values instead of a cursor.
    schemaId = values.getString(FIELD_SCHEMA_ID);
    subject = values.getString(FIELD_SUBJECT);
    String versionStr = values.getString(FIELD_VERSION);
    if (versionStr != null) {
      try {
        this.version = Integer.parseInt(versionStr);
      } catch (NumberFormatException e) {
        this.version = -1;
      }
    }
    String uriStr = values.getString(FIELD_ORIGIN_URI);
    if (uriStr != null && !uriStr.isEmpty()) {
      setOriginURI(uriStr);
    }
    String typeStr = values.getString(FIELD_SCHEMA_TYPE);
    this.schemaType = SchemaType.fromString(typeStr);
    String frameStr = values.getString(FIELD_FRAMING_FORMAT);
    this.framingFormat = FramingFormat.fromString(frameStr);
  }

  @Override
  public Values getValues() {
    Object[][] o = {
        {FIELD_SCHEMA_ID, schemaId},
        {FIELD_VERSION, String.valueOf(version)},
        {FIELD_SUBJECT, subject},
        {FIELD_ORIGIN_URI, originURI != null ? originURI.toString() : null},
        {FIELD_SCHEMA_TYPE, schemaType != null ? schemaType.name() : null},
        {FIELD_FRAMING_FORMAT, framingFormat != null ? framingFormat.name() : null}
    };
    return new Values(o);
  }

  @Override
  public Object clone() {
    try {
      // A field-by-field copy: the clone shares the same String and URI objects, which is harmless
      // because both types are immutable.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // This should never happen since we implement Cloneable
      throw new AssertionError("Clone not supported", e);
    }
  }

  @Override
  public String toString() {
    return "SchemaRegistryDescription{" +
        "schemaId='" + schemaId + '\'' +
        ", version=" + version +
        ", subject='" + subject + '\'' +
        ", originURI='" + originURI + '\'' +
        ", schemaType='" + schemaType + '\'' +
        ", framingFormat='" + framingFormat + '\'' +
        '}';
  }

  // ----------- Getters/Setters -----------
  public String getSchemaId() {
    return schemaId;
  }

  public void setSchemaId(String schemaId) {
    this.schemaId = schemaId;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public URI getOriginURI() {
    return originURI;
  }

  public void setOriginURI(URI originURI) {
    this.originURI = originURI;
    this.latestURI = convertRegistryURIToLatestVersion(originURI);
  }

  public void setOriginURI(String uri) {
    // Null or empty input is ignored, keeping the previous origin and latest URIs.
    if (uri != null && !uri.isEmpty()) {
      try {
        setOriginURI(new URI(uri));
      } catch (URISyntaxException e) {
        throw new IllegalArgumentException("Invalid originURI: " + uri, e);
      }
    }
  }

  public SchemaType getSchemaType() {
    // Falls back to AVRO only for reads; the field can still be null after setSchemaType(null),
    // and getAsData then writes null.
    if (schemaType == null) {
      return SchemaType.AVRO;
    }
    return schemaType;
  }

  public void setSchemaType(SchemaType schemaType) {
    this.schemaType = schemaType;
  }

  public FramingFormat getFramingFormat() {
    return framingFormat;
  }

  public void setFramingFormat(FramingFormat framingFormat) {
    this.framingFormat = framingFormat;
  }

  // Allow setter to take a String
  public void setSchemaType(String schemaTypeStr) {
    this.schemaType = SchemaType.fromString(schemaTypeStr);
  }

  public URI getLatestURI() {
    return latestURI;
  }

  private URI convertRegistryURIToLatestVersion(URI originURI) {
    if (originURI == null) {
      return null;
    }

    // For file URIs, return as is since they point to local files
    if ("file".equalsIgnoreCase(originURI.getScheme())) {
      return originURI;
    }

    String uriStr = originURI.toString();

    // If it's already ending with /latest, return as is
    if (uriStr.endsWith("/latest")) {
      return originURI;
    }

    // Replace the last segment with "latest"
    int lastSlash = uriStr.lastIndexOf('/');
    if (lastSlash != -1) {
      return URI.create(uriStr.substring(0, lastSlash + 1) + "latest");
    }

    return null;
  }

  public static String extractSubjectNameFromRegistryURI(String originURI) {
    if (originURI == null || originURI.isEmpty()) {
      return null;
    }

    // The whole string must match, so the subject must sit between "/subjects/" and "/versions/";
    // ".../subjects/order-events/versions/1" captures "order-events".
    Pattern pattern = Pattern.compile(".*/subjects/([^/]+)/versions/.*");
    Matcher matcher = pattern.matcher(originURI);

    if (matcher.matches()) {
      return sanitizeName(matcher.group(1));
    }
    return null;
  }

  /**
   * Keeps the first character, which must be a letter, and maps every later character that is not
   * a letter, digit or underscore to an underscore, so "order-events" becomes "order_events" and
   * "1orders" throws.
   */
  private static String sanitizeName(String name) {
    if (name == null || name.isEmpty()) {
      throw new IllegalArgumentException("Cannot perform sanitize operation: Missing required input 'name'.");
    }

    char firstChar = name.charAt(0);
    if (!Character.isLetter(firstChar)) {
      throw new IllegalArgumentException("Cannot perform sanitize operation: name must start with a letter: " + name);
    }

    StringBuilder sanitized = new StringBuilder();
    sanitized.append(firstChar);

    for (int i = 1; i < name.length(); i++) {
      char c = name.charAt(i);
      if (Character.isLetterOrDigit(c) || c == '_') {
        sanitized.append(c);
      } else {
        sanitized.append('_');
      }
    }

    return sanitized.toString();
  }
}
