package com.wm.util.coder;

import java.io.IOException;

import org.apache.avro.Schema;

/**
 * Defines the interface that is used to resolve {@link Schema}s. 
 *
 */
public interface SchemaResolver
{
  /**
   * Method that is to be implemented to find the {@link Schema} for a namespace
   * and a schema name.  The name should be the simple name of the schema.
   * @param namespace Namespace for the schema.
   * @param name Name of the schema
   * @return The Schema object that matches the namespace and name.
   */

  Schema lookupSchema(String namespace, String name) throws IOException, InvalidDatatypeException;
  
}
