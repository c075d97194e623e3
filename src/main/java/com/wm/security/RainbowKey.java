package com.wm.security;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
* Rainbow Key is used as a unique identifier in a RainbowTable to store and retrieve hashed/encoded key.
*/
public class RainbowKey implements Serializable {

    /* Serializable version id */
    private static final long serialVersionUID = 437693422L;
    public static final String MASK = "*******";
    private static String defaultType = "cleartext_default"; //used as the default type for the rainbow key, if it is not given.
    private String typ = null; //algorithm or type name of the key generated for this rainbow key.
    private char[] pwd = null; //cleartext password
    private String enc = null; //encoding scheme
    private String salted = null; //the salt as a string
    private String prov = null; //represents the provider of the key.
    private int iter = 0;
    private int mult = 0;
    private char[] rainbowKey = null; //this is the actual rainbow key.
    private String display = null; //display output for toString(). 
    private int _hashCode = 0; //use this as a hash code and store a hashcode of the rainbowKey.

    /**
    * Constructor to handle password with other attributes. 
    *
    **/
    public RainbowKey(String type, char[] password, String encoding, byte[] salt, int iterations, int multiplier, String provider)
    {
        if( (type != null) && (type.length() != 0))
        {
            typ = type;
            pwd = password;
            enc = encoding;
            // The salt bytes are mapped one to one to characters (ISO-8859-1), only to build the key
            // text.
            salted = new String(salt, StandardCharsets.ISO_8859_1);
            prov = provider;
            iter = iterations;
            mult = multiplier;
            // A null encoding or provider is written as the text "null". The password array is
            // kept by reference, but this text is a copy taken now.
            String key = String.format("%s,%s,%s,%s,%s,%s,%s",typ,String.valueOf(pwd),enc,salted,iter,mult,prov);
            // The hash code is fixed at construction. After scrubbed() it stays the same, while
            // equals no longer matches keys with the original content.
            _hashCode = key.hashCode();  //this is a shortcut to compare other rainbow key
            rainbowKey = key.toCharArray();
        }
        else
        {
            throw new IllegalArgumentException("'type' is required for this rainbow key.");
        }
    }
    
    /*Release cached values before nullification */
    public void scrubbed()
    {
    	// Only the references are replaced. The old arrays are not overwritten here.
    	pwd=new char[0];
    	rainbowKey=new char[0];
    }

    /**
    * Constructor for the passwords with no other hashing attributes given. 
    * Default is used as the type.
    * @param password
    **/
    public RainbowKey(char[] password)
    {
           // Encoding, salt and provider stay null, and the key text holds only type and password.
           typ = defaultType;
           pwd = password;
           String key = String.format("%s,%s",typ, String.valueOf(pwd));
           _hashCode = key.hashCode();  //this is a shortcut to compare other rainbow key
           rainbowKey = key.toCharArray();
    }

    /**
    * Get the rainbow key. This value to be used to retrieve the hased/encoded value.
    **/
    
    
    public String getKey()
    {
        return String.valueOf(rainbowKey);
    }

    @Override
    public final int hashCode() {
        return _hashCode;
    }

    /**
    * Equality based on the content of the rainbow key.
    */
    @Override
    public boolean equals(Object other) {
    
        if(this == other ) return true; 
        if(other instanceof RainbowKey)
            return Arrays.equals(rainbowKey, ((RainbowKey)other).rainbowKey);
        else
            return false;
    }

    /**
    * Override default toString method
    */
    @Override
    public String toString() {
        // Built once and cached. The password is always shown as MASK.
        if (display == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("type="+typ+'\n');
            sb.append("pw="+MASK+'\n');
            sb.append("encoding="+enc+'\n');
            sb.append("salted="+salted+'\n');
            sb.append("iterations="+iter+'\n');
            sb.append("multiplier="+mult+'\n');
            sb.append("provider="+prov+'\n');
            display = String.valueOf(sb.toString());
        }
        return(display);
    }
}
