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
   * and a schema name. IDataAvroCoder passes the schema id read from a framing
   * header as the namespace and its configured subject as the name.
   * @param namespace Namespace for the schema (the schema id).
   * @param name Name of the schema (the subject, may be null)
   * @return The Schema object that matches the namespace and name.
   */

  Schema lookupSchema(String namespace, String name) throws IOException, InvalidDatatypeException;
  
}
