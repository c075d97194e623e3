/*
 * Converts objects to a tagged binary stream and back. The stream starts with one version byte.
 * Each value then has a header byte holding a type tag, with the high bit set when a four-byte
 * length follows instead of a single length byte, and then its payload. Class names, IData entries
 * and array elements are encoded by recursive calls. The IObjectReferer can turn a value into a
 * back-reference on encode and resolves containers on decode. On decode, class names read from the
 * stream go through WhiteListClassChecker inside loadClass before any class is loaded or
 * instantiated. The fallback class loader and the reflection argument arrays are static and shared
 * by all instances.
 */
package com.wm.util.codec;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.io.codec.CodecException;
import com.wm.io.codec.IDecodeContainer;
import com.wm.io.codec.IObjectCodec;
import com.wm.io.codec.IObjectReference;
import com.wm.io.codec.IObjectReferer;
import com.wm.util.BasisRuntimeException;
import com.wm.util.WhiteListClassChecker;
import com.wm.util.data.MemData;
import com.wm.util.io.ByteOutputBuffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Date;

// ******************************************************
// webMethods sample object binary codec
// ******************************************************
public class BinaryCodec implements IObjectCodec {


    /**
     * The highest format version. The constructor rejects larger values, and decode adopts a
     * stream version only within 0 to this value.
     */
    private static final int version                = 1;

    /**
     * OR'd into the tag byte when the length does not fit in one byte. _decode masks the tag with
     * 0x7f to recover the type.
     */
    private static final int LONG_DATA              = 0x80;
    private static final int DT_NULL                = 0x00;
    protected static final int DT_OBJREF               = 0x01;
    private static final int DT_STRING              = 0x02;
    private static final int DT_DATA                = 0x03;
    private static final int DT_CODABLE             = 0x04;
    private static final int DT_BINARY              = 0x05;
    private static final int DT_ARRAY               = 0x06;
    private static final int DT_INTEGER             = 0x07;
    private static final int DT_LONG                = 0x08;
    private static final int DT_DOUBLE              = 0x09;
    private static final int DT_FLOAT               = 0x0A;
    private static final int DT_SHORT               = 0x0B;
    private static final int DT_BOOLEAN             = 0x0C;
    private static final int DT_JAVA_SER            = 0x0D;
    private static final int DT_DATE1               = 0x0E;
    private static final int DT_BYTE                = 0x0F;

    /**
     * Written as the first byte by encode and overwritten by decode with the stream's version. A
     * later encode on the same instance therefore writes the version last decoded.
     */
    private int asVersion;

    public BinaryCodec()                        { this(version); }
    public BinaryCodec(int asVersion)
    {
        // For example, new BinaryCodec(2) throws, because 2 is greater than version 1.
        if(asVersion>version) throw new BasisRuntimeException("BAC.0009.0031",new String[]{"version:"+asVersion+">"+version}); //$NON-NLS-1$ //$NON-NLS-2$
        this.asVersion = asVersion;
    }
    public void encode(Object toEncode, OutputStream os, IObjectReferer referer) throws IOException, CodecException
    {
        os.write(asVersion);
        _encode(os,toEncode,referer);
    }
    public Object decode(InputStream is, IObjectReferer referer) throws IOException, CodecException
    {
        int streamVersion = is.read();
        // A value of -1 (end of stream) or an out-of-range version keeps the current asVersion. An
        // empty stream then fails in nextByte with EOFException.
        if(streamVersion>=0 && streamVersion<=version) asVersion = streamVersion;
        return _decode(is,referer);
    }

    // ******************************************************************************************
    
    private static Object[] initArgs = new Object[0];
    /**
     * Empty argument lists used by getInstance to call a no-argument static create() method by
     * reflection.
     */
    private static Class[]  parmTypes = new Class[0];
    /**
     * Tried last in loadClass, after the thread's context loader. Because it is static, setting it
     * affects every BinaryCodec instance.
     */
    private static ClassLoader globalLoader = null;

    public static void setClassLoader(ClassLoader cl){ globalLoader = cl; }

    /**
     * A length from 0 to 255 takes one byte. For example, 5 with DT_STRING writes 0x02 0x05. A
     * length of 300 writes 0x82 and then 00 00 01 2C. Negative values also take the long form, so
     * Integer -1 becomes 0x87 FF FF FF FF.
     */
    protected final void writeHeader(OutputStream os, int length, int dtype) throws IOException
    {
        if(length>0xff || length<0)
        {
            os.write(LONG_DATA|dtype);
            writeInt(os,length);
        }
        else
            {
            os.write(dtype);
            os.write(length);
        }
    }

    /**
     * Big-endian, like writeInt and writeLong, to match readShort, readInt and readLong.
     */
    private final void writeShort(OutputStream os, int iv) throws IOException
    {
        os.write((iv>>8)&0xff);
        os.write(iv&0xff);
    }

    private final void writeInt(OutputStream os, int iv) throws IOException
    {
        os.write((iv>>24)&0xff);
        os.write((iv>>16)&0xff);
        os.write((iv>>8)&0xff);
        os.write(iv&0xff);
    }

    private final void writeLong(OutputStream os, long lv) throws IOException
    {
        os.write((int)((lv>>56)&0xffL));
        os.write((int)((lv>>48)&0xffL));
        os.write((int)((lv>>40)&0xffL));
        os.write((int)((lv>>32)&0xffL));
        os.write((int)((lv>>24)&0xffL));
        os.write((int)((lv>>16)&0xffL));
        os.write((int)((lv>> 8)&0xffL));
        os.write((int)( lv     &0xffL));
    }

    protected void _encode(OutputStream os, Object value, IObjectReferer referer) throws IOException, CodecException
    {
        // The referer is asked before the null check, so every value, null included, passes
        // through it. An Integer is never replaced by a reference, because its whole value already
        // fits in the header.
        IObjectReference ref = referer.beginEncode(value);
        if(ref!=null && !(value instanceof Integer))
        {
            // A reference has length 0, followed by the reference value itself encoded as an
            // ordinary value.
            writeHeader(os,0,DT_OBJREF);
            _encode(os,ref.getReferenceValue(),referer);
            return;
        }
        if(value==null) writeHeader(os,0,DT_NULL);
        else if(value instanceof String)
        {
            // The length counts chars, and each char is written as two big-endian bytes. For
            // example, "Hi" gives 02 02 00 48 00 69.
            String str = (String)value;
            int len = str.length();
            char[] c = new char[len];
            str.getChars(0,len,c,0);
            writeHeader(os,len,DT_STRING);
            for(int i=0; i<len; i++)
            {
                os.write((c[i]>>8)&0xff);
                os.write(c[i]&0xff);
            }
        }
        else if(value instanceof IData)
        {
            // The header length is always 1. The entries end with an encoded null, which decode
            // takes as the end marker. Null keys are skipped because one would end the map early.
            writeHeader(os,1,DT_DATA);
            IDataCursor c = ((IData)value).getCursor();
            try
            {
                _encode(os,value.getClass().getName(),referer);
                while(c.next())
                {
                    Object k = c.getKey();
                    if(k==null) continue;
                    _encode(os,k,referer);
                    _encode(os,c.getValue(),referer);
                }
            }
            finally
            {
                c.destroy();
            }
            _encode(os,null,referer);
        }
        else if(value instanceof IDataPortable)
        {
            // Writes the class name and then the object's IData form. Decode loads that class and
            // calls setFromData on a new instance.
            writeHeader(os,1,DT_CODABLE);
            _encode(os,value.getClass().getName(),referer);
            _encode(os,((IDataPortable)value).getAsData(),referer);
        }
        else if(value instanceof byte[])
        {
            byte[] b = (byte[])value;
            writeHeader(os,b.length,DT_BINARY);
            os.write(b);
        }
        else if(value instanceof Object[])
        {
            Object[] o = (Object[])value;
            // The length is the element count. The component type name comes first so decode can
            // create an array of the same type.
            writeHeader(os,o.length,DT_ARRAY);
            _encode(os,o.getClass().getComponentType().getName(),referer);
            for(int i=0; i<o.length; i++)
            {
                _encode(os,o[i],referer);
            }
        }
        else if(value instanceof Integer)
        {
            int iv = ((Integer)value).intValue();
            // The int travels in the header's length field. Values from 0 to 255 take two bytes in
            // total, and all others take the long form.
            writeHeader(os,iv,DT_INTEGER);
        }
        else if(value instanceof Long)
        {
            long lv = ((Long)value).longValue();
            // Eight payload bytes follow. The header length is fixed at 8 and is not used by
            // decode.
            writeHeader(os,8,DT_LONG);
            writeLong(os,lv);
        }
        else if(value instanceof Double)
        {
            long lv = Double.doubleToLongBits(((Double)value).doubleValue());
            writeHeader(os,8,DT_DOUBLE);
            writeLong(os,lv);
        }
        else if(value instanceof Float)
        {
            int iv = Float.floatToIntBits(((Float)value).floatValue());
            // The raw float bits travel in the length field, so most floats use the long form.
            writeHeader(os,iv,DT_FLOAT);
        }
        else if(value instanceof Short)
        {
            // The short travels in the length field. A negative short takes the long form, and
            // decode casts the value back with (short).
            writeHeader(os,((Short)value).intValue(),DT_SHORT);
        }
        else if(value instanceof Boolean)
        {
            writeHeader(os,((Boolean)value).booleanValue()?1:0,DT_BOOLEAN);
        }
        else if(value instanceof Date)
        {
            // The header length 1 is not used. The date follows as epoch milliseconds in eight
            // bytes.
            writeHeader(os,1,DT_DATE1);
            writeLong(os,((Date)value).getTime());
        }
        else if(value instanceof Byte)
        {
            writeHeader(os,1,DT_BYTE);
            // The sign is extended into two bytes. For example, -1 writes FF FF, readShort returns
            // 0xFFFF, and the (byte) cast restores -1.
            writeShort(os,((Byte)value).byteValue());
        }
        else if(value instanceof Serializable)
        {
            // The object is serialized into a buffer first so its byte count is known before the
            // header is written.
            ByteOutputBuffer bob = new ByteOutputBuffer();
            new ObjectOutputStream(bob).writeObject(value);
            writeHeader(os,bob.size(),DT_JAVA_SER);
            bob.writeToStream(os);
        }
        else unknownEncodeType(os,value,referer);
    }

    /**
     * A hook for subclasses to handle other types. By default it throws, naming the value's class.
     */
    protected void unknownEncodeType(OutputStream os, Object value, IObjectReferer referer) throws IOException, CodecException
    {
        throw new CodecException("BAC.0005.0001",new String[]{value.getClass().getName()});
    }

    // ******************************************************************************************
    
    private final int nextByte(InputStream is)throws IOException
    {
        // Turns end of stream into EOFException, so truncated input fails instead of yielding -1
        // as data.
        int i = is.read();
        if(i<0) throw new EOFException();
        return i;
    }

    private final int readShort(InputStream is)throws IOException
    {
        // Java evaluates operands left to right, so the first byte read becomes the high byte.
        return nextByte(is)<<8 | nextByte(is);
    }

    private final int readInt(InputStream is)throws IOException
    {
        return nextByte(is)<<24 | nextByte(is)<<16 | nextByte(is)<<8 | nextByte(is);
    }

    private final long readLong(InputStream is)throws IOException
    {
        // Each byte is cast to long before shifting, because an int shift of 56 would wrap.
        return    (long)nextByte(is)<<56 | (long)nextByte(is)<<48 
                         | (long)nextByte(is)<<40 | (long)nextByte(is)<<32
                         | (long)nextByte(is)<<24 | (long)nextByte(is)<<16
                         | (long)nextByte(is)<<8  | nextByte(is);
    }

    protected Object _decode(InputStream is, IObjectReferer referer) throws IOException, CodecException
    {
        int hdrByte = nextByte(is);
        int dtype = hdrByte &0x7f;
        int length;
        // The high bit chooses between a four-byte length and a one-byte length.
        if((hdrByte&0x80)>0) length = readInt(is);
        else length = nextByte(is);
        
        // For IData and arrays, the container receives the new object before its entries are
        // decoded. For DT_CODABLE, the data is decoded first.
        IDecodeContainer idc = referer.beginDecode();
        switch(dtype)
        {
            case DT_NULL: idc.setDecodedValue(null);break;
            // Decodes the referenced key value and leaves resolving it to the container.
            case DT_OBJREF: idc.setReferenceValue(_decode(is,referer));break;
            case DT_STRING:
            {
                char[] ca = new char[length];
                for(int ci=0; ci<ca.length; ci++)
                    ca[ci] = (char)( (nextByte(is)<<8) | nextByte(is) );
                idc.setDecodedValue(new String(ca));
                break;
            }
            case DT_DATA:
            {
                String cname = (String)_decode(is,referer);
                IData dat;
                try
                {
                    // Any failure, including a whitelist rejection, is caught, and decoding falls
                    // back to the IData that getNewIData returns.
                    dat = (IData)getInstance(loadClass(cname));
                }
                catch(Throwable e)
                {
                    dat = getNewIData();
                    if(dat==null) throw new CodecException("BAC.0005.0002",new String[]{cname});
                }
                idc.setDecodedValue(dat);
                IDataCursor cur = dat.getCursor();
                String k;
                Object v;
                while(true)
                {
                    // Reads key/value pairs until the null key written by encode.
                    k = (String)_decode(is,referer);
                    if(k==null) break;
                    v = _decode(is,referer);
                    cur.insertAfter(k, v);
                }
                cur.destroy();
                break;
            }
            case DT_CODABLE:
            {
                String cname = (String)_decode(is,referer);
                IData data = (IData)_decode(is,referer);
                try
                {
                    // Failures in loading, instantiating or setFromData are all wrapped in
                    // CodecException.
                    IDataPortable dc = (IDataPortable)getInstance(loadClass(cname));
                    idc.setDecodedValue(dc);
                    dc.setFromData(data);
                }
                catch(Throwable e)
                {
                    throw new CodecException(e);
                }
                break;
            }
            case DT_BINARY:
            {
                byte[] b = new byte[length];
                int toRead = b.length;
                int blen = toRead;
                int read;
                // Loops because read may return fewer bytes than requested. A result of -1 means
                // the stream ended early.
                while(toRead>0)
                {
                    read = is.read(b,blen-toRead,toRead);
                    if(read<0) throw new CodecException("BAC.0005.0003");
                    toRead -= read;
                }
                idc.setDecodedValue(b);
                break;
            }
            case DT_ARRAY:
            {
                Object[] o;
                // If the type name cannot be loaded, a plain Object[] of the same length holds the
                // elements.
                try
                { o = (Object[])Array.newInstance(loadClass((String)_decode(is,referer)),length); }
                catch(Throwable t)
                { o = new Object[length]; }
                idc.setDecodedValue(o);
                for(int i=0; i<length; i++) o[i] = _decode(is,referer);
                break;
            }
            // These types carry their value in the header's length field and read no payload.
            case DT_INTEGER:idc.setDecodedValue(length);break;
            case DT_LONG:idc.setDecodedValue(readLong(is));break;
            case DT_DOUBLE:idc.setDecodedValue(Double.longBitsToDouble(readLong(is)));break;
            case DT_FLOAT:idc.setDecodedValue(Float.intBitsToFloat(length));break;
            case DT_SHORT:idc.setDecodedValue((short)length);break;
            case DT_BOOLEAN:idc.setDecodedValue(length==1);break;
            case DT_JAVA_SER:
                try
                {   idc.setDecodedValue(new CodecObjectInputStream(is).readObject()); }
                catch(Throwable t)
                {   throw new CodecException(t); }
                break;
            case DT_DATE1:idc.setDecodedValue(new Date(readLong(is)));break;
            case DT_BYTE:idc.setDecodedValue((byte)readShort(is));break;
            // Tags with no case go to a subclass hook, which by default throws.
            default:unknownDecodeType(is,dtype,idc,referer);
        }
        return idc.getValue();
    }

    protected void unknownDecodeType(InputStream is, int dtype, IDecodeContainer idc, IObjectReferer referer) throws IOException, CodecException
    {
        throw new CodecException("BAC.0005.0004",new String[]{""+dtype});
    }

    // ******************************************************************************************
    
    public IData getNewIData() throws CodecException
    {
        // Used by DT_DATA decoding when the named IData class cannot be created.
        return new MData();
    }

    public Class loadClass(String cname)throws ClassNotFoundException
    {
        // The whitelist check runs first, so a rejected name throws before any loading. After
        // that, Class.forName, the context loader and globalLoader are tried in order, and the
        // last ClassNotFoundException is rethrown.
        ClassNotFoundException notFound = null;

        //Execute checkWhiteListClasses()
        WhiteListClassChecker.checkWhiteListClasses(cname);

        try { return Class.forName(cname); }
        catch(ClassNotFoundException e) { notFound = e; }
        ClassLoader[] loaders = { Thread.currentThread().getContextClassLoader() , globalLoader };
        for(ClassLoader loader : loaders)
        {
            if(loader!=null)
            {
                try { return loader.loadClass(cname); }
                catch(ClassNotFoundException e) { notFound = e; }
            }
        }
        throw notFound;
    }

    public Object getInstance(Class clazz)throws CodecException
    {
        // Tries the no-argument constructor first, then a public static create() with no
        // arguments. If both fail, it throws CodecException with the second failure as the cause.
        try{ return clazz.newInstance(); }
        catch(Throwable e)
        {
            try
            {
                Method meth = clazz.getMethod("create",parmTypes); //$NON-NLS-1$
                return meth.invoke(null,initArgs);
            }
            catch(Throwable t)
            { throw new CodecException("BAC.0005.0005",new String[]{clazz.getName()},t); }
        }
    }

    // ******************************************************************************************
    public static int getVersion()          { return version; }

    /**
     * The default IData type for decoding. It overrides newInstance to return an MData and
     * prefixes toString with "BC-MData:".
     */
    public static final class MData extends MemData
    {
        public MemData newInstance(){ return new MData(); }
        public String toString(){ return "BC-MData:"+super.toString(); }
    }
    
}
