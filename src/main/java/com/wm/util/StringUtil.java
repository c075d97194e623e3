package com.wm.util;

import com.google.protobuf.Descriptors;
import com.wm.app.b2b.util.ServerIf;

import java.io.Flushable;
import java.io.IOException;

/**
 * StringUtil.java - String Utilities
 */
public class StringUtil {

    /**
     * @param more an array of strings.
     * @return a concatenated string, omitting <code>null</code> values.
     */
    public static String concat( String... more ) {
        final StringBuilder buffer = new StringBuilder();
        if ( more != null ) {
            for ( final String item: more ) {
                if ( item != null ) {
                    buffer.append( item );
                }
            }
        }
        return buffer.toString();
    }

    /**
     * @param str a string instance.
     * @return a double-quoted string, intended for use as a literal.
     */
    public static String quotedString( final String str ) {
        return "\"" + str.replace( "\\", "\\\\" ).replace(  "\"", "\\\"" ) + "\"";
    }

    /**
     * @param value the object whose string literal representation is required
     * @param type the type to be written.
     * @return the string literal representation of an object to be written.
     */
    public static String literal( final Object value, final Descriptors.FieldDescriptor.Type type ) {
        switch ( type ) {
            case STRING:
                return quotedString( (String)value );
            default:
                return value.toString();
        }
    }

    /**
     * Write a formatted string.  The string need not be indented.
     * @param fmt the format of the string.
     * @param output the output destination for the string.
     * @param args optional string arguments.
     */
    @SuppressWarnings( { "UnusedDeclaration" } )
    public static void indentedFormat( final String fmt, final Appendable output, final Object... args ) throws IOException {
        format( fmt, output, args );
    }

    /**
     * Write a formatted string.
     * @param fmt the format of the string.
     * @param output the output destination for the string.
     * @param args optional string arguments.
     */
    public static void format( final String fmt, final Appendable output, final Object... args ) throws IOException {
        write( String.format( fmt, args ), output );
    }

    /**
     * Write a string.
     * @param str the string.
     * @param output the output destination for the string.
     */
    public static void write( final String str, final Appendable output )throws IOException {
        output.append( str );
    }

    /**
     * Write a new line.
     * @param output the output destination for the string.
     */
    public static void newline( final Appendable output ) throws IOException {
        write( ServerIf.LINE_SEPARATOR, output );
    }

    /**
     * Flush any output, if necessary.
     * @param output the output destination for the string.
     */
    public static void flush( final Appendable output )throws IOException {
        if ( output instanceof  Flushable ) {
            ( (Flushable)output ).flush();
        }
    }
}
