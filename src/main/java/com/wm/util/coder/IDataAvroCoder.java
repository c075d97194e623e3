package com.wm.util.coder;

import static com.wm.lang.ns.AvroSchemaDescription.WireFormat.BINARY_AUTO;
import static com.wm.lang.ns.AvroSchemaDescription.WireFormat.BINARY_FRAMED;
import static com.wm.lang.ns.AvroSchemaDescription.WireFormat.JSON_STRING;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.AvroSchemaDescription;
import com.wm.lang.ns.SchemaRegistryDescription;
import com.wm.util.JournalLogger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericFixed;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.Decoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.Encoder;
import org.apache.avro.io.EncoderFactory;

/**
 * This class provides the mechanisms to encode and decode IData objects using
 * the Apache Avro specification. Please consult the Avro documentation
 * for details on the supported types.
 */
public class IDataAvroCoder extends IDataCoder {
    /**
     * Used both as the header length for writing and detection and as the pushback capacity in
     * auto mode.
     */
    private static final int GLOBAL_FRAMED_HEADER_LEN = 5;  // Confluent-style global header: magic 0x00 + 4-byte id

    private static final String CONTENT_TYPE = "application/avro";

    /**
     * Message codes passed to the journal logger so that encode and decode trace lines can be told
     * apart.
     */
    private static final int SER = 9996;
    private static final int DES = 9997;
    /**
     * Read once per instance via Boolean.getBoolean. Changing the property later affects only
     * coders built afterwards.
     */
    private boolean allowAutoFraming = Boolean.getBoolean("watt.beta.server.avro.wireFormat.allowAutoFraming");
    /**
     * Sampled once per instance, so a coder keeps its trace setting even if the log level changes
     * later.
     */
    private boolean traceEnabled = JournalLogger.isLogEnabledDebugPlus(4, 9999, 185);

    private final AvroSchemaDescription.WireFormat wireFormat;
    private final boolean prettyPrint;
    /**
     * Used for encoding and as the reader schema on every decode path.
     */
    private final Schema avroSchema;              // serialization schema (reader schema)
    /**
     * Consulted only by plain BINARY decoding. When null, bytes are read with avroSchema alone.
     */
    private final Schema avroWriterSchema;        // deserialization schema (writer schema)

    private final String schemaId;
    private final String subject;
    private final SchemaResolver schemaResolver;
    private final SchemaRegistryDescription.FramingFormat framingFormat;

    private IDataAvroCoder(Builder builder) {
        this.avroSchema = builder.avroSchema;
        this.avroWriterSchema = builder.avroWriterSchema;
        this.wireFormat = (builder.wireFormat != null) ? builder.wireFormat : BINARY_FRAMED;    // BINARY_FRAMED is the default
        // prettyPrint is dropped for every format except JSON_STRING, so it never affects binary
        // output.
        this.prettyPrint = (builder.prettyPrint && wireFormat == JSON_STRING);
        this.schemaId = builder.schemaId;
        this.subject = builder.subject;
        this.schemaResolver = builder.schemaResolver;
        // Any value other than GLOBAL_ID sends encode to writeArtifactFramingHeader.
        this.framingFormat = (builder.framingFormat != null) ? builder.framingFormat : SchemaRegistryDescription.FramingFormat.GLOBAL_ID;
        // Auto Framing is currently a beta feature that needs to have its server property flipped in order for the IDataAvroCoder to use it
        if (wireFormat.equals(BINARY_AUTO)) {
            // Because the property is sampled when the instance is created, build() throws for
            // BINARY_AUTO unless the property is true at that moment.
            if (!allowAutoFraming) {
                throw new IllegalArgumentException("IDataAvroCoder is not configured to use the beta Auto Framing feature");
            }
        }
    }

    /**
     * Builder for {@link IDataAvroCoder} to do all construction outside of the coder
     * class and minimize state.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * All settings are optional at build time. Only wireFormat and framingFormat get defaults in
     * the constructor; the other nulls are kept as they are.
     */
    public static final class Builder {
        private Schema avroSchema;
        private Schema avroWriterSchema = null;         // when not provided, the reader schema is used for decoding
        private AvroSchemaDescription.WireFormat wireFormat;
        private boolean prettyPrint = false;
        private String schemaId = null;
        private String subject = null;
        private SchemaResolver schemaResolver = null;
        private SchemaRegistryDescription.FramingFormat framingFormat;

        public Builder avroSchema(Schema avroSchema) {
            this.avroSchema = avroSchema;
            return this;
        }
        public Builder avroWriterSchema(Schema avroWriterSchema) {
            this.avroWriterSchema = avroWriterSchema;
            return this;
        }
        public Builder wireFormat(AvroSchemaDescription.WireFormat wireFormat) {
            this.wireFormat = wireFormat;
            return this;
        }
        public Builder prettyPrint(boolean prettyPrint) {
            this.prettyPrint = prettyPrint;
            return this;
        }
        public Builder schemaId(String schemaId) {
            this.schemaId = schemaId;
            return this;
        }
        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }
        public Builder framingFormat(SchemaRegistryDescription.FramingFormat framingFormat) {
            this.framingFormat = framingFormat;
            return this;
        }
        public Builder registryResolver(SchemaResolver schemaResolver) {
            this.schemaResolver = schemaResolver;
            return this;
        }

        /**
         * Creates the coder from the configured settings.
         */
        public IDataAvroCoder build() {
            // Each call creates a new coder from the builder's current values, so one builder can
            // produce several coders.
            return new IDataAvroCoder(this);
        }
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    /**
     * Serializes the IData document to Avro into the provided output stream.
     * Converts the IData to an Avro {@link GenericRecord} (using the configured
     * {@code avroSchema}) and writes it to the stream.
     *
     * <p>Note: this method will <b>not</b> close the underlying {@code OutputStream}.
     * The caller who created it should be responsible for closing it.
     * 
     * @param os   output stream to which the Avro encoding is written.
     * @param data IData document to encode.
     * @throws IOException             if an I/O error occurs while writing to the stream.
     * @throws InvalidDatatypeException if the IData cannot be converted to a
     *                                  GenericRecord compatible with the Avro schema.
     */
    @Override
    public void encode(OutputStream os, IData data)
            throws IOException, InvalidDatatypeException {
        Objects.requireNonNull(os);
        Objects.requireNonNull(data);

        // Conversion runs before any byte is written, so a conversion error leaves os untouched.
        // The header writer also parses the ID before writing, so a non-numeric ID fails with
        // nothing written.
        final GenericRecord avroRecord = convertIDataToAvroRecord(data, avroSchema);

        final DatumWriter<GenericRecord> writer = new GenericDatumWriter<>(avroSchema);
        // JSON output never gets a framing header, whatever schemaId is set to.
        if (wireFormat == JSON_STRING || wireFormat == AvroSchemaDescription.WireFormat.JSON_ARRAY) {
            Encoder encoder = EncoderFactory.get().jsonEncoder(avroSchema, os, prettyPrint);
            writer.write(avroRecord, encoder);
            encoder.flush();
            return;
        }

        // binary enocder
        if(wireFormat == BINARY_FRAMED) {
            // A blank ID counts as missing, so "  " fails here just as null does.
            if((schemaId == null) || schemaId.isBlank()) {
                throw new InvalidDatatypeException("Avro deserialization failed: Binary framing is required, but no schema ID is configured; wire format='Binary (Framing)");
            }
            if (framingFormat == SchemaRegistryDescription.FramingFormat.GLOBAL_ID) {
                writeGlobalFramingHeader(os, schemaId);
            } else {
                // ARTIFACT
                writeArtifactFramingHeader(os, schemaId);
            }
        }
        else if(wireFormat == BINARY_AUTO) {
            // no wireFormat serialization framing unless a schemaID is set
            if((schemaId != null) && !schemaId.isBlank()) {
                // In auto mode a header is written only when a non-blank schemaId is set.
                // Otherwise the output is plain Avro binary, the same as BINARY.
                if (framingFormat == SchemaRegistryDescription.FramingFormat.GLOBAL_ID) {
                    writeGlobalFramingHeader(os, schemaId);
                } else {
                    // ARTIFACT
                    writeArtifactFramingHeader(os, schemaId);
                }
            }
        }

        // Avro binary payload
        final Encoder encoder = EncoderFactory.get().directBinaryEncoder(os, null);
        // Plain BINARY reaches this point with no header. flush also flushes os; os is never
        // closed here.
        writer.write(avroRecord, encoder);
        encoder.flush();
    }

    /** Confluent global header: magic 0x00 + 4-byte schemaId (big-endian). */
    private void writeGlobalFramingHeader(OutputStream os, String schemaId) throws IOException {
        final int confluentSchemaId;
        try {
            // The ID is trimmed and must fit a signed int. For example, "42" yields header bytes
            // 00 00 00 00 2A, while "4294967296" fails.
            confluentSchemaId = Integer.parseInt(schemaId.trim());
        } catch (NumberFormatException e) {
            throw new InvalidDatatypeException("Schema ID must be an integer. Actual value="+schemaId);
        }
        // DataOutputStream adds no buffering, so the header reaches os before the payload. It is
        // not closed, because closing it would close os.
        DataOutputStream dos = new DataOutputStream(os); // big-endian
        dos.writeByte(0);                 // magic
        dos.writeInt(confluentSchemaId);  // schema ID (Confluent global wireFormat framing is 4-byte big-endian)
    }

    private void writeArtifactFramingHeader(OutputStream os, String schemaId) throws IOException {
        throw new IllegalArgumentException("Global Schema Registry Framing format not supported at this time.");
    }

    /**
     * Converts an IData document to an Avro {@link GenericRecord} using the provided Avro {@link Schema}.
     *
     * <p>Field values are read by name from the IData and coerced to the corresponding Avro type.
     * Nested IData for Avro RECORD fields are converted recursively into GenericRecord.</p>
     *
     * <p>Any IData keys that do not exist in the Avro schema are ignored. Missing nullable fields are
     * set to null; other missing Avro fields are populated from their defaults, if specified.</p>
     */
    public GenericRecord convertIDataToAvroRecord(final IData idata, final Schema schema) {
        // Fields are filled in schema order. IData keys not in the schema, including the "#type"
        // hints, are never copied.
        GenericData.Record record = new GenericData.Record(schema);
        IDataCursor cursor = idata.getCursor();
        try {
            for (Schema.Field field : schema.getFields()) {
                String name = field.name();
                Schema fieldSchema = field.schema();

                Object value = IDataUtil.get(cursor, name);

                // IDataUtil.get returns null both for a missing key and for a key holding null,
                // and the two cases are handled alike.
                if (value == null) {
                    // Nullability is checked before defaults, so a nullable field with a non-null
                    // default still gets null when its value is absent.
                    if (isNullable(fieldSchema)) {
                        record.put(name, null);
                        continue;
                    }
                    Object def = GenericData.get().getDefaultValue(field); // resolves JSON defaults
                    if (def != null) {
                        record.put(name, def);
                        continue;
                    }
                    throw new IllegalArgumentException("Field '" + name + "' is required and no value/default provided");
                }

                // union vs non-union
                Object encoded;
                if (fieldSchema.getType() == Schema.Type.UNION) {
                    // read sidecar type hint for union fields, e.g. "userField#type"
                    String typeHint = IDataUtil.getString(cursor, name + "#type");
                    // The hint comes from the sibling key "<field>#type", e.g. "userField#type" =
                    // "string". It is ignored for two-branch unions with null and required for all
                    // other unions.
                    int idx = chooseUnionBranchForEncoding(value, fieldSchema, typeHint);
                    Schema branch = fieldSchema.getTypes().get(idx);
                    // The hint decides which branch the value is coerced into; for example, the
                    // string "5" with hint "int" becomes the int 5.
                    encoded = convertValueToAvro(name, value, branch);
                } else {
                    encoded = convertValueToAvro(name, value, fieldSchema);
                }
                record.put(name, encoded);
            }
        } finally {
            cursor.destroy();
        }
        return record;
    }

    /** Coerce a single Java value from IData to an Avro Java object for the given schema. */
    private Object convertValueToAvro(String name, final Object value, final Schema schema) {
        trace(SER, name, "type", schema.getType().getName(), "value", value);
        if (value == null) {
            return null;
        }

        // Logical types are tried first. An unlisted one, such as time-millis or uuid, falls
        // through to the plain type below.
        if (schema.getLogicalType() != null) {
            String lt = schema.getLogicalType().getName();
            trace(SER, name, "logicalType", lt);
            switch (lt) {
                case "decimal":
                    return encodeDecimal(value, schema);
                case "date":
                    // date accepts only Date or LocalDate; numbers and strings are not converted.
                    return encodeDate(value);
                case "timestamp-millis":
                    return encodeTimestamp(value, ChronoUnit.MILLIS);
                case "timestamp-micros":
                    return encodeTimestamp(value, ChronoUnit.MICROS);
                default:
                    // fall back to base schema
            }
        }


        switch (schema.getType()) {
            case RECORD:
                // A RECORD field given anything other than IData falls through to the conversion
                // error.
                if (value instanceof IData) {
                    // Nested IData -> GenericRecord
                    return convertIDataToAvroRecord((IData) value, schema);
                }
                break;

            case ARRAY: {
                Schema elementSchema = schema.getElementType();
                // Only reference arrays match here. A primitive array such as int[] is not an
                // Object[] and ends in the conversion error.
                if (value instanceof Object[]) {
                    // Support arrays of IData -> Avro arrays of GenericRecord
                    Object[] array = (Object[]) value;
                    List<Object> avroArray = new ArrayList<>(array.length);
                    for (Object item : array) {
                        // Null items and items that convert to null are dropped, so the Avro array
                        // can be shorter than the input; [a, null, b] gives two items.
                        if (item != null) {
                            Object convertedItem = convertValueToAvro(name, item, elementSchema);
                            // Avro doesn't allow null items in arrays (unless element is union with NULL)
                            if (convertedItem != null) {
                                avroArray.add(convertedItem);
                            }
                        }
                    }
                    return avroArray;
                }
                if (value instanceof List<?>) {
                    // Lists -> Avro array
                    List<?> list = (List<?>) value;
                    List<Object> avroArray = new ArrayList<>(list.size());
                    for (Object item : list) {
                        if (item != null) {
                            Object convertedItem = convertValueToAvro(name, item, elementSchema);
                            // Avro doesn't allow null items in arrays (unless element is union with NULL)
                            if (convertedItem != null) {
                                avroArray.add(convertedItem);
                            }
                        }
                    }
                    return avroArray;
                }
                break;
            }

            case MAP: {
                Schema valueSchema = schema.getValueType();
                // Support IData key/value pair -> Avro map entry
                if (value instanceof IData) {
                    // Treat IData as a single key/value pair
                    return convertKeyValueIDataToMap(name, (IData) value, valueSchema);
                }
                if (value instanceof IData[]) {
                    // Treat IData[] as multiple key/value pairs
                    return convertKeyValueIDataArrayToMap(name, (IData[]) value, valueSchema);
                }
                if (value instanceof Map<?, ?>) {
                    Map<?, ?> map = (Map<?, ?>) value;
                    // Keys become their toString() form, so keys with equal strings collapse into
                    // one entry. Null values are dropped rather than written.
                    Map<String, Object> avroMap = new HashMap<>();
                    for (Map.Entry<?, ?> entry : map.entrySet()) {
                        String key = entry.getKey().toString();
                        Object mapValue = entry.getValue();
                        if (mapValue != null) {
                            Object convertedValue = convertValueToAvro(name, mapValue, valueSchema);
                            // Avro doesn't allow null values in maps (unless value type is union with NULL)
                            if (convertedValue != null) {
                                avroMap.put(key, convertedValue);
                            }
                        }
                    }
                    return avroMap;
                }
                break;
            }

            case ENUM:
                // Accept String or existing EnumSymbol
                return new GenericData.EnumSymbol(schema, value.toString());

            case BYTES:
                if (value instanceof byte[]) {
                    return ByteBuffer.wrap((byte[]) value);
                }
                if (value instanceof java.nio.ByteBuffer) {
                    // The buffer is passed through unchanged, so only its remaining bytes are
                    // written.
                    return value; // assume already positioned
                }
                if (value instanceof CharSequence) {
                    // Strings become their UTF-8 bytes, so "é" becomes two bytes.
                    return ByteBuffer.wrap(value.toString().getBytes(StandardCharsets.UTF_8));
                }
                throw new IllegalArgumentException("Expected byte[]/ByteBuffer/String for Avro bytes");

            case FIXED:
                if (value instanceof byte[]) {
                    return new GenericData.Fixed(schema, (byte[]) value);
                }
                if (value instanceof CharSequence) {
                    // strings are encoded to their UTF-8 bytes
                    return new GenericData.Fixed(schema, value.toString().getBytes(StandardCharsets.UTF_8));
                }
                throw new IllegalArgumentException("Expected byte[]/String for Avro fixed");

            case STRING:
                return value.toString();

            case INT:
                if (value instanceof Number) {
                    // intValue narrows silently: 3.9 becomes 3, and the Long 3000000000 becomes
                    // -1294967296. Strings are parsed untrimmed, so " 5" throws
                    // NumberFormatException.
                    return ((Number) value).intValue();
                }
                if (value instanceof String) {
                    return Integer.parseInt((String) value);
                }
                break;

            case LONG:
                if (value instanceof Number) {
                    // longValue truncates fractions, e.g. 2.7 becomes 2. Strings are parsed
                    // untrimmed.
                    return ((Number) value).longValue();
                }
                if (value instanceof String) {
                    return Long.parseLong((String) value);
                }
                break;

            case FLOAT:
                if (value instanceof Number) {
                    // floatValue may lose precision; for example, the int 16777217 becomes
                    // 16777216f.
                    return ((Number) value).floatValue();
                }
                if (value instanceof String) {
                    return Float.parseFloat((String) value);
                }
                break;

            case DOUBLE:
                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
                if (value instanceof String) {
                    return Double.parseDouble((String) value);
                }
                break;

            case BOOLEAN:
                if (value instanceof Boolean) {
                    return value;
                }
                if (value instanceof String) {
                    // parseBoolean yields true only for "true" in any letter case; any other
                    // string, such as "yes", yields false.
                    return Boolean.parseBoolean((String) value);
                }
                break;

            case NULL:
                // The value is discarded whatever it is.
                return null;

            case UNION: {
                // If you reach here, a union reached convertValueToAvro directly (shouldn’t, but handle)
                int idx = chooseUnionBranchForEncoding(value, schema, null);
                Schema branch = schema.getTypes().get(idx);
                return convertValueToAvro(name, value, branch);
            }

            default:
                // fall through to exception
        }

        // If we get here, the Java value doesn’t match what Avro expects for this schema.
        throw new IllegalArgumentException("Cannot convert value of type " + value.getClass().getName() +
                " to Avro type " + schema.getType());
    }

    /** Convert a single IData("key","value") pair to an Avro map. */
    private Map<String, Object> convertKeyValueIDataToMap(String name, IData data, Schema valueSchema) {
        IDataCursor c = data.getCursor();
        try {
            // A null "value" produces a map entry whose value is null.
            String key = IDataUtil.getString(c, "key");
            Object raw = IDataUtil.get(c, "value");
            if (key == null) {
                throw new IllegalArgumentException("Missing field 'key' in IData key/value pair");
            }
            Object converted = convertValueToAvro(name, raw, valueSchema);
            Map<String, Object> out = new LinkedHashMap<>(1);
            out.put(key, converted);
            return out;
        } finally {
            c.destroy();
        }
    }

    /** Convert an array of IData(key,value) pairs to an Avro map. */
    private Map<String, Object> convertKeyValueIDataArrayToMap(String name, IData[] pairs, Schema valueSchema) {
        // Insertion order follows the array. A repeated key keeps the position of its first
        // occurrence but takes the value of its last.
        Map<String, Object> out = new LinkedHashMap<>();
        if (pairs == null) return out;
        for (IData pair : pairs) {
            if (pair == null) continue;
            IDataCursor c = pair.getCursor();
            try {
                String key = IDataUtil.getString(c, "key");
                Object raw = IDataUtil.get(c, "value");
                if (key == null) continue; // pairs without a key are skipped
                Object converted = convertValueToAvro(name, raw, valueSchema);
                out.put(key, converted);
            } finally {
                c.destroy();
            }
        }
        return out;
    }

    /* ================================ Helpers ================================ */

    /**
     * Choose a union branch index for encoding based on:
     * 0) the NULL branch for null values,
     * 1) the non-null branch of a ["null", T] union,
     * 2) an explicit type hint in IData (e.g., "userField#type" equals branch.name),
     * 3) value-based preferences and Avro value-based resolution.
     * Other unions require a type hint.
     */
    private static int chooseUnionBranchForEncoding(Object value, Schema unionSchema, String typeHint) {
        List<Schema> types = unionSchema.getTypes();
        // 0) null constraint
        if (value == null) {
            // Only reachable with a null value from direct callers, since convertIDataToAvroRecord
            // handles null first. With no NULL branch, the search continues below.
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).getType() == Schema.Type.NULL) return i;
            }
        }

        // Fast path for ["null", T] shape without type hint:
        // - value==null -> NULL branch (handled above)
        // - value!=null  -> return the first non-null branch
        boolean hasNull = types.stream().anyMatch(s -> s.getType() == Schema.Type.NULL);
        // Any two-branch union containing null returns here before the hint is examined, so a hint
        // on such a union has no effect.
        if (types.size() == 2 && hasNull) {
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).getType() != Schema.Type.NULL) {
                    return i; // e.g., ["null","long"] -> 1
                }
            }
        }

        // 1) Type hint from #type
        if (typeHint != null && !typeHint.isEmpty()) {
            // Surrounding whitespace in the hint is ignored. Named types are compared by name or
            // alias; others by Avro type name ignoring case, so "LONG" picks a long branch.
            final String want = typeHint.trim();
            // The first matching branch in union order wins. "array<...>" and "map<...>" pick the
            // first ARRAY or MAP branch; the text after '<' is not checked.
            for (int i = 0; i < types.size(); i++) {
                final Schema s = types.get(i);

                // Record/enum/fixed: match full name or simple name or any alias
                if (s.getType() == Schema.Type.RECORD
                        || s.getType() == Schema.Type.ENUM
                        || s.getType() == Schema.Type.FIXED) {
                    if (matchesNameOrAlias(s, want)) return i;
                    continue;
                }

                // Primitive/logical: compare by Avro type name
                if (s.getType().getName().equalsIgnoreCase(want)) return i;

                // Allow simple synonyms/markers
                if (s.getType() == Schema.Type.ARRAY && ("array".equalsIgnoreCase(want) || want.startsWith("array<"))) return i;
                if (s.getType() == Schema.Type.MAP && ("map".equalsIgnoreCase(want) || want.startsWith("map<"))) return i;
            }

            // 2) Fallback: light coercion preferences for common ambiguous cases
            if (value instanceof Boolean) {
                // These preferences run only when a hint was given but matched no branch. Without
                // any hint the method throws, even if the value would fit a branch.
                for (int i = 0; i < types.size(); i++) if (types.get(i).getType() == Schema.Type.BOOLEAN) return i;
            }
            if (value instanceof Integer) { // prefer INT
                // An Integer picks INT but never LONG here; a union with only a long branch is
                // left to resolveUnion.
                for (int i = 0; i < types.size(); i++) if (types.get(i).getType() == Schema.Type.INT) return i;
            }
            if (value instanceof Long) {    // prefer LONG
                for (int i = 0; i < types.size(); i++) if (types.get(i).getType() == Schema.Type.LONG) return i;
            }
            if ((value instanceof Float) || (value instanceof Double)) { // first DOUBLE or FLOAT branch
                for (int i = 0; i < types.size(); i++) {
                    Schema.Type t = types.get(i).getType();
                    if (t == Schema.Type.DOUBLE || t == Schema.Type.FLOAT) return i;
                }
            }
            if ((value instanceof byte[]) || (value instanceof ByteBuffer)) { // prefer BYTES
                for (int i = 0; i < types.size(); i++) if (types.get(i).getType() == Schema.Type.BYTES) return i;
            }

            // Containers: arrays/maps
            if (value instanceof java.util.Collection) {
                // Object[] is not a Collection, so Java arrays other than IData[] skip the
                // container rules and go to resolveUnion.
                for (int i = 0; i < types.size(); i++) if (types.get(i).getType() == Schema.Type.ARRAY) return i;
            }
            if ((value instanceof java.util.Map) || (value instanceof com.wm.data.IData[])) {
                for (int i = 0; i < types.size(); i++) if (types.get(i).getType() == Schema.Type.MAP) return i;
            }

            // Named types if already given as Avro values
            if (value instanceof org.apache.avro.generic.GenericData.EnumSymbol) {
                for (int i = 0; i < types.size(); i++) if (types.get(i).getType() == Schema.Type.ENUM) return i;
            }
            if (value instanceof org.apache.avro.generic.GenericData.Fixed) {
                for (int i = 0; i < types.size(); i++) if (types.get(i).getType() == Schema.Type.FIXED) return i;
            }
            if (value instanceof CharSequence) { // want STRING if present
                for (int i = 0; i < types.size(); i++) if (types.get(i).getType() == Schema.Type.STRING) return i;
            }

            // 3) Last resort: delegate to Avro for generic (record/array/map/nested unions)
            return org.apache.avro.generic.GenericData.get().resolveUnion(unionSchema, value);
        }
        // Reached only for unions without a hint that have more than two branches, or two non-null
        // branches.
        throw new IllegalArgumentException("Union fields require a valid #type field to be set");
    }

    /**
     * Exact checks run first. Aliases match case-sensitively only, while the name and full name
     * also match ignoring case. The simple name written by unionTypeLabel on decode is accepted,
     * so hints round-trip.
     */
    private static boolean matchesNameOrAlias(Schema named, String want) {
        // full-qualified equality
        if (want.equals(named.getFullName())) return true;
        // simple-name equality
        if (want.equals(named.getName())) return true;
        // alias match (if any)
        if (named.getAliases() != null && named.getAliases().contains(want)) return true;
        // case-insensitive last chance
        return want.equalsIgnoreCase(named.getName()) || want.equalsIgnoreCase(named.getFullName());
    }

    /**
     * True for a bare null schema or for a union with a NULL branch in any position.
     */
    private static boolean isNullable(Schema s) {
        if (s.getType() == Schema.Type.NULL) {
            return true;
        }
        if (s.getType() != Schema.Type.UNION) {
            return false;
        }
        return s.getTypes().stream().anyMatch(x -> x.getType() == Schema.Type.NULL);
    }

    /** Encode a number or numeric string as an Avro decimal (BYTES or FIXED) using the schema's scale. */
    private Object encodeDecimal(Object value, Schema schema) {
        // A missing or non-numeric "scale" property is taken as 0.
        int scale = (schema.getObjectProp("scale") instanceof Number)
                ? ((Number) schema.getObjectProp("scale")).intValue()
                : 0;

        BigDecimal decimal;
        if (value instanceof BigDecimal) {
            decimal = (BigDecimal) value;
        } else if (value instanceof BigInteger) {
            // BigInteger is taken as the unscaled value
            decimal = new BigDecimal((BigInteger) value, scale);
        } else if (value instanceof Number) {
            // Other numbers go through double. BigDecimal.valueOf uses the shortest decimal
            // string, so 0.1 stays 0.1; long values beyond 2^53 lose digits.
            decimal = BigDecimal.valueOf(((Number) value).doubleValue());
        } else if (value instanceof CharSequence) {
            decimal = new BigDecimal(value.toString());
        } else {
            throw new IllegalArgumentException("Cannot encode " + value.getClass().getName() + " as decimal");
        }
        // Excess digits round half up, so 1.005 at scale 2 becomes 1.01 (unscaled 101). Missing
        // digits are padded, so 2 becomes 2.00 (unscaled 200).
        decimal = decimal.setScale(scale, RoundingMode.HALF_UP);

        // These are the minimal two's-complement big-endian bytes of the unscaled value: 101 gives
        // 65 hex, and 200 gives 00 C8.
        byte[] bytes = decimal.unscaledValue().toByteArray();
        switch (schema.getType()) {
            case BYTES:
                return ByteBuffer.wrap(bytes);
            case FIXED: {
                byte[] fixed = new byte[schema.getFixedSize()];
                int offset = fixed.length - bytes.length;
                // A value needing more bytes than the fixed size throws. For example, unscaled 200
                // needs two bytes, so fixed(1) fails.
                if (offset < 0) {
                    throw new IllegalArgumentException("Decimal value too large for fixed size " + schema.getFixedSize());
                }
                // right-aligned into the fixed buffer; the leading bytes carry the sign
                if (decimal.signum() < 0) {
                    Arrays.fill(fixed, 0, offset, (byte) 0xFF);
                }
                System.arraycopy(bytes, 0, fixed, offset, bytes.length);
                return new GenericData.Fixed(schema, fixed);
            }
            default:
                throw new IllegalArgumentException("Decimal logical type must use BYTES or FIXED");
        }
    }

    /** Encode a Date or LocalDate as days since the epoch. */
    private Object encodeDate(Object value) {
        if (value instanceof Date) {
            // floorDiv keeps pre-epoch instants on the earlier UTC day, so -1 ms gives day -1, not
            // 0.
            return (int) Math.floorDiv(((Date) value).getTime(), 86400000L);
        }
        if (value instanceof LocalDate) {
            // Epoch days outside the int range wrap in the cast.
            return (int) ((LocalDate) value).toEpochDay();
        }
        throw new IllegalArgumentException("Expected Date or LocalDate for Avro logicalType=date");
    }

    /** Encode a Date, Instant or LocalDateTime (taken as UTC) as epoch millis or micros. */
    private Object encodeTimestamp(Object value, ChronoUnit unit) {
        final long epoch;
        if (value instanceof Date) {
            epoch = ((Date) value).getTime();
        } else if (value instanceof Instant) {
            // timestamp-micros keeps the sub-millisecond digits of an Instant.
            if (unit == ChronoUnit.MICROS) {
                return toEpochMicros((Instant) value);
            }
            epoch = ((Instant) value).toEpochMilli();
        } else if (value instanceof LocalDateTime) {
            // A LocalDateTime is read as UTC; 1970-01-01T00:00:01 gives 1000 ms, or 1000000 µs.
            if (unit == ChronoUnit.MICROS) {
                return toEpochMicros(((LocalDateTime) value).toInstant(ZoneOffset.UTC));
            }
            epoch = ((LocalDateTime) value).toInstant(ZoneOffset.UTC).toEpochMilli();
        } else {
            throw new IllegalArgumentException("Expected Date, Instant, or LocalDateTime for timestamp");
        }
        if (unit == ChronoUnit.MICROS) {
            // The product is not range-checked and wraps for millis beyond about ±9.2e15, roughly
            // 292,000 years from the epoch.
            return epoch * 1000L;
        }
        return epoch;
    }

    /** Epoch microseconds of an Instant, flooring sub-microsecond digits. */
    private static long toEpochMicros(Instant instant) {
        return instant.getEpochSecond() * 1000000L + instant.getNano() / 1000;
    }

    /**
     * Decodes the input stream into an IData according to the configured wire format:
     * raw Avro binary, framed binary, auto-detected framing, or JSON.
     */
    @Override
    public IData decode(InputStream is) throws IOException, InvalidDatatypeException {
        // A null input is rejected with IllegalArgumentException, whereas encode uses
        // requireNonNull and so throws NullPointerException.
        if (is == null) {
            throw new IllegalArgumentException("IDataAvroCoder.decode missing required input: is");
        }
        switch(wireFormat) {
            case BINARY:
                // Only plain BINARY uses the builder's avroWriterSchema; the framed modes take the
                // writer schema from the header ID instead.
                return decodeBytes(is, avroWriterSchema, avroSchema);
            case BINARY_FRAMED:
                return decodeFramedBytes(is);
            case BINARY_AUTO:
                return decodeAutoFramedBytes(is);
            case JSON_STRING:
            case JSON_ARRAY:
                return decodeJSONString(is);
            default:
                throw new IllegalArgumentException("IDataAvroCoder.decode using unsupported wireFormat: " + wireFormat);
        }
    }

    /**
     * Decodes JSON String Avro document to {@code IData} according to the configured JSON Avro schema
     */
    private IData decodeJSONString(InputStream is) throws IOException {
        // The input must follow Avro's JSON encoding for avroSchema, in which non-null union
        // values are wrapped as an object keyed by branch name, e.g. {"long": 5}.
        DatumReader<GenericRecord> reader = new GenericDatumReader<>(avroSchema);
        Decoder dec = DecoderFactory.get().jsonDecoder(avroSchema, is);
        try {
            GenericRecord avroRecord = reader.read(null, dec);
            return convertAvroRecordToIData(avroRecord);
        } catch (AvroRuntimeException | EOFException e) {
            throw new IOException("Failed to deserilization JSON String: " + e.toString());
        }
    }

    /**
     * Decodes raw Avro binary bytes into an IData.
     */
    private IData decodeBytes(InputStream is, Schema writerSchema, Schema readerSchema) throws IOException, AvroRuntimeException, EOFException {
        DatumReader<GenericRecord> reader;
        // With a writer schema, Avro resolves the writer layout into the reader layout, for
        // example filling reader-only fields from their defaults. Without one, the bytes must have
        // been written with avroSchema exactly.
        if (writerSchema != null) {
            // Schema Evolution
            reader = new GenericDatumReader<>(writerSchema, avroSchema);
        } else {
            reader = new GenericDatumReader<>(avroSchema);
        }
        // binaryDecoder buffers ahead, so it may consume bytes from is beyond the end of this
        // record.
        final Decoder decoder = DecoderFactory.get().binaryDecoder(is, null);
        final GenericRecord avroRecord = reader.read(null, decoder);
        return convertAvroRecordToIData(avroRecord);
    }

    /**
     * Decodes Confluent-style framed Avro:
     *      [ 0x00 ][ 4-byte BE schemaId ][ Avro binary ]
     *      The writer schema is looked up by the header's schema ID when it differs from the configured schemaId.
     *      Wraps decoding errors in IOException.
     */
    private IData decodeFramedBytes(InputStream is) throws IOException, InvalidDatatypeException {
        // Ensure DataInputStream
        final DataInputStream din;
        if (is instanceof DataInputStream) {
            din = (DataInputStream) is;
        } else {
            // DataInputStream reads through this buffer, so the payload must also be read through
            // din and not is, or bytes already buffered would be skipped.
            din = new DataInputStream(new BufferedInputStream(is, GLOBAL_FRAMED_HEADER_LEN));
        }

        // Head should always have magic 0x00 followed by an int
        final byte magic;
        try {
            magic = din.readByte();
        } catch (EOFException e) {
            throw new EOFException("Failed to deserialize framed-bytes: empty stream");
        }

        // Unlike auto mode, a non-zero first byte is an error here; there is no raw fallback.
        if (magic != 0x00) {
            throw new InvalidDatatypeException("Failed to deserialize framed-bytes: no framing bytes found (missing magic 0x00).");
        }

        final int writerSchemaId;
        try {
            writerSchemaId = din.readInt();
        } catch (EOFException e) {
            throw new EOFException("Failed to deserialize framed-bytes: truncated framing header");
        }

        final String writerSchemaIdStr = Integer.toString(writerSchemaId);
        Schema writerSchema = null;
        // With no configured schemaId, every header ID is resolved through the registry, so
        // schemaResolver must be set. IDs are compared as strings, so a configured "042" never
        // matches header ID 42 and always triggers a lookup.
        if (schemaId == null) {
            writerSchema = schemaResolver.lookupSchema(writerSchemaIdStr, subject);
        } else if (!schemaId.equals(writerSchemaIdStr)) {
             writerSchema = schemaResolver.lookupSchema(writerSchemaIdStr, subject);
        }
        // else same schema, so reader == writer. No extra work to resolve differently.

        try {
            // Any decoding failure, including Avro runtime errors, is rethrown as IOException
            // carrying the header ID and whether a writer schema was found.
            return decodeBytes(din, writerSchema, avroSchema);
        } catch(Exception e) {
            throw new IOException("Failed to deserialize framed-bytes "
                    + "(schemaId=" + writerSchemaId + ", writer=" + ((writerSchema != null)) + "): ", e);
        }
    }

    /**
     * Auto-detects framing (using magic byte 0x00 if present, relying on pushback buffer to do the job),
     * resolves writer schema if needed (schemaId provided by registry or header), and decodes raw bytes.
     *
     * A partial header that starts with the magic byte is rejected; headers without magic, and headers
     * whose schema ID cannot be resolved, are pushed back and the bytes decoded as raw Avro.
     */
    private IData decodeAutoFramedBytes(final InputStream is) throws IOException, InvalidDatatypeException {
        // The pushback capacity equals the header length so that all five look-ahead bytes can be
        // unread in one call. Unreading more than the capacity would throw IOException.
        final PushbackInputStream pb = new PushbackInputStream(is, GLOBAL_FRAMED_HEADER_LEN);
        final byte[] header = new byte[GLOBAL_FRAMED_HEADER_LEN]; // try read 5 bytes: magic(1)+int(4)
        // Any input of five or more bytes whose first byte is 0x00 is taken as framed, so a raw
        // Avro record that happens to begin with a zero byte is read as a header. Only a schema ID
        // the resolver rejects sends such input back to raw decoding.
        final int n = readFully(pb, header, 0, GLOBAL_FRAMED_HEADER_LEN);
        if (n == -1) {
            throw new EOFException("Empty stream"); // no bytes at all
        }
        // If we didn’t even get a full header:
        if (n != GLOBAL_FRAMED_HEADER_LEN) {
            // If the very first byte had magic set, the framing header is truncated
            if ((n > 0) && ( header[0] == 0)) {
                // Fewer than five bytes with a leading 0x00 are rejected outright rather than
                // decoded as raw Avro.
                throw new EOFException("Avro deserialization failed: Truncated framing header");
            }
            // otherwise just push back what we got and decode
            pb.unread(header, 0, n);        // push back what we got
            try {
                return decodeBytes(pb, null, avroSchema);
            } catch(Exception e) {
                throw new IOException("Auto-framing failed to deserilize raw-bytes (after reading short header): ", e);
            }
        }
        // we have full global-header bytes. Try to parse them.
        if (header[0] != 0x00) {
            // Not framed: push back full header and decode from pushback stream
            pb.unread(header, 0, GLOBAL_FRAMED_HEADER_LEN);
            try {
                return decodeBytes(pb, null, avroSchema);
            } catch(Exception e) {
                throw new IOException("Auto-framing failed to deserilize raw-bytes: ", e);
            }
        }
        // Decode big-endian int
        final int writerSchemaId =
                ((header[1] & 0xFF) << 24) |
                        ((header[2] & 0xFF) << 16) |
                        ((header[3] & 0xFF) << 8)  |
                        (header[4] & 0xFF);

        // Bytes 1 to 4 form a signed big-endian int; for example, 00 00 01 2C gives 300. A first
        // ID byte of 0x80 or more gives a negative ID string, and that string is still looked up.
        final String writerSchemaIdStr = String.valueOf(writerSchemaId);

        // Resolve writer schema if override or different from default
        Schema writerSchema = null;

        // When the configured schemaId equals the header ID as a string, writerSchema stays null
        // and the payload is read with the reader schema alone. Otherwise schemaResolver must be
        // set. Only an InvalidDatatypeException from the lookup leads to the raw fallback; any
        // other failure propagates.
        if (schemaId == null || !schemaId.equals(writerSchemaIdStr)) {
            try {
                writerSchema = schemaResolver.lookupSchema(writerSchemaIdStr, subject);
            } catch(InvalidDatatypeException ide) {
                // Does not appear to be a real writer schema ID, push-back the bytes and try to read straight bytes
                pb.unread(header, 0, GLOBAL_FRAMED_HEADER_LEN);
                // The raw fallback decodes the five header bytes again as part of the payload.
                try {
                    return decodeBytes(pb, null, avroSchema);
                } catch(Exception e) {
                    throw new IOException("Auto-framing failed to deserilize raw-bytes (after reading invalid writer schema): "+e.toString());
                }
            }
        }

        // Strip header consumed; push nothing back. Decode from remaining stream.
        try {
            // The five header bytes have been consumed here and are not unread.
            return decodeBytes(pb, writerSchema, avroSchema);
        } catch(Exception e) {
            throw new IOException("Auto-framing failed to deserilize raw-bytes (after no framing found; writerSchemaFound=" + (writerSchema != null) + ")): "+e.toString());
        }
    }

    /**
     *  Reads up to len bytes to look ahead for framing data; returns the count read, or -1 if the stream was already at EOF.
     */
    private int readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        // Loops because read may return fewer bytes than requested. A short count means EOF after
        // some bytes; -1 means no bytes were read at all.
        int total = 0;
        while (total < len) {
            int n = in.read(b, off + total, len - total);
            if (n == -1) {
                // EOF before filling buffer
                return total == 0 ? -1 : total;
            }
            total += n;
        }
        return total;
    }
    /**
     * Converts an Avro GenericRecord to an IData document.
     * Records become nested IData, arrays become (typed where possible) Java arrays, and maps become
     * IData[] rows of "key"/"value".
     */
    public IData convertAvroRecordToIData(final GenericRecord record) {
        if (record == null) {
            return null;
        }
        IData doc = IDataFactory.create();
        IDataCursor c = doc.getCursor();
        try {
            for (Schema.Field f : record.getSchema().getFields()) {
                String name = f.name();
                Schema fieldSchema = f.schema();
                Object val = record.get(name);

                // Non-union fields always get a key, which holds null when the value is null.
                if (fieldSchema.getType() != Schema.Type.UNION) {
                    Object converted = convertBySchema(name, val, fieldSchema);
                    if (converted != null) {
                        IDataUtil.put(c, name, converted);
                    } else {
                        IDataUtil.put(c, name, null);
                    }
                    continue;
                }

                // UNION handling
                List<Schema> types = fieldSchema.getTypes();
                boolean hasNull = types.stream().anyMatch(s -> s.getType() == Schema.Type.NULL);

                // Case 1: optional shorthand: ["null", T]
                if (types.size() == 2 && hasNull) {
                    // For a two-branch union with null, a null value leaves the key absent and
                    // writes no "#type". The encoder reads a missing key as null for such unions.
                    Schema nonNull = (types.get(0).getType() == Schema.Type.NULL) ? types.get(1) : types.get(0);
                    Object converted = (val == null) ? null : convertBySchema(name, val, nonNull);
                    // For ["null", T] we DO NOT write "#type"
                    if (converted != null) {
                        IDataUtil.put(c, name, converted);
                    }
                    // If null, we simply omit the key for optional union
                    continue;
                }

                // Case 2: general union (may include null and/or multiple non-null branches)
                String typeLabel = "null";
                Object converted = null;

                // resolveUnion picks the branch from the value's runtime type. The label is the
                // simple name for named types, "array", "map", or the Avro type name, e.g. "long"
                // for a timestamp-millis branch.
                if (val != null) {
                    // Resolve branch using Avro’s resolver on the union schema + value
                    int idx = GenericData.get().resolveUnion(fieldSchema, val);
                    Schema branch = fieldSchema.getTypes().get(idx);
                    converted = convertBySchema(name, val, branch);
                    typeLabel = unionTypeLabel(branch);
                }

                // Write value (or explicit null)
                if (converted != null) {
                    // A general union always gets "<field>#type", set to "null" when the value is
                    // null, so the document can be re-encoded into the same branch.
                    IDataUtil.put(c, name, converted);
                } else {
                    // Explicitly write null so consumers see only the#type set
                    IDataUtil.put(c, name, null);
                }
                // Always write the sidecar type so producers know which branch this is
                IDataUtil.put(c, name + "#type", typeLabel);
            }
        } finally {
            c.destroy();
        }
        return doc;
    }


    // ---- Core converter ----
    private Object convertBySchema(String name, Object value, Schema schema) {
        trace(DES, name, "type", schema.getType().getName(), "value", value);
        if (value == null || schema == null) {
            return null;
        }

        if (schema.getLogicalType() != null) {
            String lt = schema.getLogicalType().getName();
            trace(DES, name, "logicalType", lt);
            switch (lt) {
                case "decimal":
                    return decodeDecimal(value, schema);
                case "date":
                    return decodeDate(value);
                case "timestamp-millis":
                    return decodeTimestampMillis(value);
                case "timestamp-micros":
                    return decodeTimestampMicros(value);
                default:
                    // unknown/unsupported logical type: fall through to base schema handling
            }
        }


        switch (schema.getType()) {
            case RECORD: {
                trace(DES, name, "name", schema.getName());
                // A nested record becomes nested IData, with its own "#type" keys for general
                // unions.
                return convertAvroRecordToIData((GenericRecord) value);
            }
            case ARRAY: {
                Schema elem = schema.getElementType();
                trace(DES, name, "element", elem.getName());
                Collection<?> src = (Collection<?>) value; // GenericData.Array implements Collection
                Object[] out = new Object[src.size()];
                int i = 0;
                for (Object v : src) out[i++] = convertBySchema(name, v, elem);
                // If every element is an IData → emit IData[] (or IData[][] if they are arrays)
                boolean allIData = true, allIDataArray = true;
                // A null element rules out both whole-IData shortcuts; such arrays go through the
                // typed-array path below, where nulls are ignored.
                for (Object o : out) {
                    if (!(o instanceof IData)) allIData = false;
                    if (!(o instanceof IData[])) allIDataArray = false;
                }
                // An empty array passes both checks vacuously and becomes an empty IData[],
                // whatever its element type.
                if (allIData) {
                    return Arrays.copyOf(out, out.length, IData[].class);
                }
                if (allIDataArray) {
                    return Arrays.copyOf(out, out.length, IData[][].class);
                }
                // Try to emit a typed Java array for homogeneous values
                Class<?> component = chooseArrayComponent(elem, out);
                // The component class comes from the converted values, not the schema: values that
                // are all of one class C become a C[], and an all-null array stays Object[].
                if (component != null && component != Object.class) {
                    // verify all elements are assignable to component
                    if (allAssignable(out, component)) {
                        Object typed = Array.newInstance(component, out.length);
                        System.arraycopy(out, 0, typed, 0, out.length);
                        return typed;
                    }
                }
                return out; // heterogeneous → Object[]
            }
            case MAP: {
                trace(DES, name, "valueType", schema.getValueType().getName());
                Map<?, ?> m = (Map<?, ?>) value;
                // Maps become IData[] rows of "key" and "value", the same shape the encoder
                // accepts.
                return mapToKeyValueRows(name, m, schema.getValueType());
            }
            case ENUM: {
                trace(DES, name, "name", schema.getName());
                // represent as String by default
                return value.toString();
            }
            case BYTES: {
                if (value instanceof byte[]) {
                    return ((byte[]) value).clone();
                }
                if (value instanceof java.nio.ByteBuffer) {
                    // duplicate leaves the source buffer's position unchanged; only the remaining
                    // bytes are copied.
                    ByteBuffer bb = ((java.nio.ByteBuffer) value).duplicate();
                    byte[] arr = new byte[bb.remaining()];
                    bb.get(arr);
                    return arr;
                }
                return AvroValueFetcher.getJavaValue(schema, value);
            }
            case FIXED: {
                trace(DES, name, "name", schema.getName());
                return ((org.apache.avro.generic.GenericData.Fixed) value).bytes().clone();

            }
            case UNION: {
                // Reached for unions nested in arrays or map values. No "#type" is written for
                // them, so re-encoding succeeds only for two-branch unions with null.
                int idx = GenericData.get().resolveUnion(schema, value);
                trace(DES, name, "index", idx);
                Schema branch = schema.getTypes().get(idx);
                return convertBySchema(name, value, branch);
            }
            default: {
                return AvroValueFetcher.getJavaValue(schema, value);
            }
        }
    }

    // Emit one IData per Map entry with "key" and "value"
    private IData[] mapToKeyValueRows(String name, Map<?, ?> avroMap, Schema valueSchema) {
        if (avroMap == null) return null;
        // Row order follows the Avro map's iteration order.
        List<IData> rows = new ArrayList<>(avroMap.size());
        for (Map.Entry<?, ?> e : avroMap.entrySet()) {
            String key = (e.getKey() == null) ? null : e.getKey().toString();
            Object converted = convertBySchema(name, e.getValue(), valueSchema); // may be null for unions resolving to null, etc.
            IData row = IDataFactory.create();
            IDataCursor rc = row.getCursor();
            try {
                // A null key or converted value leaves that entry out of the row; the encoder
                // skips rows that lack "key".
                if (key != null) {
                    IDataUtil.put(rc, "key", key);
                }
                if (converted != null) {
                    IDataUtil.put(rc, "value", converted);
                }
            } finally {
                rc.destroy();
            }
            rows.add(row);
        }
        return rows.toArray(new IData[0]);
    }


    // ---- Helpers ----
    private Object decodeDecimal(Object value, Schema schema) {
        int scale = (schema.getObjectProp("scale") instanceof Number)
                ? ((Number) schema.getObjectProp("scale")).intValue()
                : 0;

        byte[] bytes;
        switch (schema.getType()) {
            case BYTES: {
                if (value instanceof ByteBuffer) {
                    ByteBuffer buf = ((ByteBuffer) value).duplicate();
                    bytes = new byte[buf.remaining()];
                    buf.get(bytes);
                } else if (value instanceof byte[]) {
                    bytes = ((byte[]) value);
                } else {
                    throw new IllegalArgumentException(
                            "Expected ByteBuffer or byte[] for decimal; got " + value.getClass().getName());
                }
                break;
            }
            case FIXED: {
                if (value instanceof org.apache.avro.generic.GenericFixed) {
                    final GenericFixed gf = (GenericFixed) value;
                    bytes = gf.bytes();
                } else {
                    throw new IllegalArgumentException(
                            "Expected GenericFixed for decimal; got " + value.getClass().getName());
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Decimal logical type must use BYTES or FIXED");
        }

        // Bytes are read as two's-complement big-endian: 30 39 hex is 12345, giving 123.45 at
        // scale 2, and FF is -1.
        java.math.BigInteger unscaled = new java.math.BigInteger(bytes);
        // Scale 0 yields a BigInteger instead of a BigDecimal, so callers see two result types.
        if (scale == 0) {
            return unscaled;
        }
        return new java.math.BigDecimal(unscaled, scale);
    }

    private LocalDate decodeDate(Object value) {
        if (value instanceof Number) {
            return LocalDate.ofEpochDay(((Number) value).longValue());
        }
        throw new IllegalArgumentException("Expected int for date; got " + value.getClass().getName());
    }

    private java.util.Date decodeTimestampMillis(Object value) {
        if (value instanceof Number) {
            final long millis = ((Number) value).longValue();
            return new java.util.Date(millis);
        }
        throw new IllegalArgumentException("Expected long for timestamp-millis; got " + value.getClass().getName());
    }

    private java.util.Date decodeTimestampMicros(Object value) {
        if (value instanceof Number) {
            final long micros = ((Number) value).longValue();
            // Division truncates toward zero, so pre-epoch values round up: -1500 µs gives -1 ms,
            // and 1999 µs gives 1 ms.
            final long millis = micros / 1000L; // convert to millis precision
            return new java.util.Date(millis);
        }
        throw new IllegalArgumentException("Expected long for timestamp-micros; got " + value.getClass().getName());
    }

    /**
     * Returns the single normalized class shared by all non-null values, or null when classes
     * differ or all values are null. elementSchema is not consulted.
     */
    private Class<?> chooseArrayComponent(Schema elementSchema, Object[] values) {
        // Scan values, treating CharSequence as String so you don't return CharSequence
        Class<?> first = null;
        for (Object v : values) {
            if (v == null) {
                continue;
            }
            Class<?> cls = normalizeValueClass(v);
            if (first == null) {
                first = cls;
            } else if (first != cls) {
                return null; // heterogeneous → leave as Object[]
            }
        }
        return first; // may be null if all null
    }

    private static Class<?> normalizeValueClass(Object v) {
        if (v instanceof CharSequence) {
            return String.class;
        }
        if (v instanceof java.nio.ByteBuffer) {
            return byte[].class;
        }
        if (v instanceof org.apache.avro.generic.GenericFixed) {
            return byte[].class;
        }
        if (v instanceof byte[]) {
            return byte[].class;
        }
        if (v instanceof IData) {
            return IData.class;
        }
        if (v instanceof IData[]) {
            return IData[].class;
        }
        return v.getClass();
    }

    private boolean allAssignable(Object[] arr, Class<?> component) {
        for (Object o : arr) {
            if (o == null) {
                continue;
            }
            // component could be array type (e.g., byte[].class); use isInstance
            if (!component.isInstance(o)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Named branches get their simple name, which matchesNameOrAlias accepts. Two named branches
     * sharing a simple name get the same label, and encoding then picks the first.
     */
    private static String unionTypeLabel(Schema branch) {
        switch (branch.getType()) {
            case RECORD:
            case ENUM:
            case FIXED:
                return branch.getName(); // simple name
            case ARRAY:
                return "array";
            case MAP:
                return "map";
            default:
                return branch.getType().getName();
        }
    }

    /**
     * Arguments are key/value pairs; an unpaired trailing key is printed as key=null.
     */
    private void trace(int code, String name, Object... keyValues) {
        if (!traceEnabled) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (i > 0) {
                sb.append(", ");
            }
            Object key = keyValues[i];
            Object val = (i + 1 < keyValues.length) ? keyValues[i + 1] : null;
            sb.append(key).append("=").append(val);
        }

        JournalLogger.logDebugPlus(4, code, 185, String.format("[%s] %s", name, sb.toString()));
    }
}
