package com.wm.lang.ns;

import java.io.IOException;

import org.apache.avro.Schema;

import com.wm.util.coder.InvalidDatatypeException;
import com.wm.util.coder.SchemaResolver;

/**
 * Finds the writer schema of framed Avro data: the schema id names, through
 * {@link NSIdIndex}, the loaded document types that use it; the one whose schema-registry
 * subject matches (or the first) gives its Avro schema.
 */
public class NSSchemaResolver implements SchemaResolver {

	private final Namespace ns;

	public NSSchemaResolver(Namespace ns) {
		this.ns = ns;
	}

	/**
	 * @param schemaId the schema id of the frame header
	 * @param subject the schema-registry subject, or null for any
	 * @throws InvalidDatatypeException where no loaded Avro document type has that id
	 */
	@Override
	public Schema lookupSchema(String schemaId, String subject) throws IOException, InvalidDatatypeException {
		NSRecord found = null;
		for (NSName name : NSIdIndex.current().getNamesById(schemaId)) {
			NSNode node = ns.getNode(name);
			if (node instanceof NSRecord && ((NSRecord) node).isAvro()) {
				NSRecord rec = (NSRecord) node;
				if (found == null || subject != null && subject.equals(rec.getSchemaRegistryDescription().getSubject())) {
					found = rec;
				}
			}
		}
		if (found == null) {
			throw new InvalidDatatypeException("No document type for schema id " + schemaId);
		}
		try {
			return found.getAvroSchemaDescription().getSchema();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Schema of " + found.getNSName() + " not read: " + e.getMessage(), e);
		}
	}
}
