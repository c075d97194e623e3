/*
 * Holds one MIME part's headers, content and S/MIME flag as keyed entries of an IData element
 * list, and serves cursors over that list both to callers and to its private get and set helpers.
 * Every read or write opens a hash cursor, looks up the key, and destroys the cursor afterwards.
 * setHeaders stores a copy of the headers and also keeps content-type and
 * content-transfer-encoding in fields. setContent(String) reads that cached content type to pick a
 * charset, so headers must be set first for a declared charset to apply. Stream content is copied
 * when stored, and byte-array streams are copied again when read.
 */
package com.wm.net.mime;

import com.talrero.is.util.IOUtil;
import com.wm.data.DataSharedCursorEmulator;
import com.wm.data.HashCursor;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IDataUtil;
import com.wm.data.IndexCursor;
import com.wm.data.TreeCursor;
import com.wm.net.mime.resources.MimeExceptionBundle;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.tspace.ReservationInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/*
 * This object represents data which is part of a MIME package.
 */
public class MimePartData implements IData, Serializable {

	static final long serialVersionUID = 932528005360284573L;

	final int version = 1; // for object versioning in case this
									// changes

	MimePartDataElement first; // head of list

	/**
	 * Together with first, bounds the element chain; copy and toString walk it from first through
	 * the next links, and first is null when the list is empty.
	 */
	MimePartDataElement last; // tail of list

	// cache of reusable MimePartDataCursor objects
	transient List oldCursors = new List();

	int size; // count of entries

	/**
	 * Transient and false by default, so it resets after deserialization; toString sets it while
	 * appending values, so a value whose toString leads back to this object prints a marker
	 * instead of recursing without end.
	 */
	private transient boolean recurse_flag = false;

	public static final String HEADERS = "headers";

	public static final String CONTENT = "content";

	public static final String SMIME = "smime";

	/**
	 * Defaults used until setHeaders finds matching headers; content_type drives the charset
	 * chosen by setContent(String).
	 */
	String content_type = "text/plain";
	String encoding = "7bit";
	
	

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.wm.net.mime.resources.MimeExceptionBundle");

	

	public IDataCursor getCursor() {

		return getCursor(null);
	}

	public IDataIndexCursor getIndexCursor() {

		return IndexCursor.create(getCursor());
	}

	public IDataTreeCursor getTreeCursor() {

		return TreeCursor.create(getCursor());
	}

	public IDataHashCursor getHashCursor() {

		return HashCursor.create(getCursor());
	}

	public IDataSharedCursor getSharedCursor() {

		return DataSharedCursorEmulator.create(getCursor());
	}

	/**
	 * Calls init on the cursor whether it was reused or newly built, so a cached cursor restarts
	 * at item with this as its data. oldCursors is transient and therefore null after
	 * deserialization; the null check then lets a new cursor be created.
	 */
	private MimePartDataCursor getCursor(MimePartDataElement item) {
		MimePartDataCursor ret = null;

		// reuse a cached cursor if one is available
		if (oldCursors != null && oldCursors.size() > 0)
			ret = (MimePartDataCursor) oldCursors.removeLastElement();

		if (ret == null) {
			ret = new MimePartDataCursor(item, this);
		}

		ret.init(item, this);

		return ret;
	}
	
	/**
	 * A missing key returns null, and the cursor is destroyed on both the found and the not-found
	 * path.
	 */
	private Object get(String key){
		IDataHashCursor idhc = getHashCursor();
		if(idhc.first(key)){
			Object value = idhc.getValue();
			idhc.destroy();
			return value;
		}
		idhc.destroy();
		return null;
		
	}
	
	/**
	 * An existing key has its value replaced in place; a missing key is inserted with insertAfter
	 * on the cursor left by the failed lookup.
	 */
	private void set(String key, Object value){
		IDataHashCursor idhc = getHashCursor();	
		if(idhc.first(key)){
			idhc.setValue(value);
		}		
		else{
			idhc.insertAfter(key, value);			
		}	
		idhc.destroy();
	}

	public IData getHeaders() {		
		return (IData)get(HEADERS);
		
	}

	public Object getContent() throws MimeDataException {
		try {
			Object content = get(CONTENT);
			// Byte-array content is handed out as a copy, so each caller reads from the start
			// without advancing the stored stream; other values come back exactly as stored.
			if (content instanceof ByteArrayInputStream) {
				ByteArrayInputStream bs = (ByteArrayInputStream) content;
				InputStream bis = IOUtil.copyStream(bs);				
				return bis;
			}		

			return content;
		} catch (IOException ioe) {
			// Only the IOException's message is carried into the MimeDataException.
			throw new MimeDataException(ioe.getMessage());
		}
	
	}

	public void setHeaders(IData headers) {
		// store a copy, so later changes to the caller's headers are not reflected here
		IData dstHdr = IDataFactory.create();
		IDataUtil.copy(headers, dstHdr);
		
		set(HEADERS, dstHdr);
		
		//read headers into class filed for faster access.
		IDataCursor idc = headers.getCursor();
		// Header names match case-insensitively. If a name appears more than once, the last value
		// wins. Each value is cast to String.
		while( idc.next() ){
			if(idc.getKey().equalsIgnoreCase("content-type")){
				content_type  =  (String) idc.getValue();
			}
			if(idc.getKey().equalsIgnoreCase("content-transfer-encoding")){
				encoding = (String)idc.getValue();
			}			
		}
		
	}

	/**
	 * Null leaves any stored content unchanged. Strings become bytes from EncUtil.getNetBytes
	 * without looking at the part's charset; values that are neither streams nor strings are
	 * stored unchanged.
	 */
	public void setContent(Object content) throws MimeDataException {
		
		if(content == null) return;
		
		try {
			if (content instanceof InputStream) {
				InputStream contentcopy = IOUtil.copyStream((InputStream)content);
				set(CONTENT, contentcopy);
			} else if (content instanceof String) {
				String strContent = (String) content;
				ByteArrayInputStream bis = new ByteArrayInputStream(EncUtil.getNetBytes(strContent));
				
				set(CONTENT, bis);
			}else{
				set(CONTENT, content);
			}	
		} catch (IOException ioe) {
			throw new MimeDataException(ioe.getMessage());
		}
		
	}

	/**
	 * Chosen over setContent(Object) when the argument's static type is InputStream; copy failures
	 * are rethrown as MimeDataException with the IOException's message.
	 */
	public void setContent(InputStream in) throws MimeDataException {
		try {
			// a ReservationInputStream is stored as is; other streams are copied
			if(in instanceof ReservationInputStream){
				set(CONTENT, in );
			}else{
				InputStream content = IOUtil.copyStream(in);
				set(CONTENT, content );
			}
			
		}catch (IOException ioe) {
			throw new MimeDataException(ioe.getMessage());
		}
		
		
	}

	public void setContent(String content) {
		if(content == null) return;
		
		ByteArrayInputStream bis = null;
		
		String _charset = null;
		try {
			int ind = 0;			
			// The match is case-sensitive and needs charset= after index 0, otherwise net bytes
			// are used. Example: text/plain; charset="UTF-8"; format=flowed gives "UTF-8" after
			// the cut at ';', then UTF-8 once the quotes are stripped, before mapping through
			// EncodingNames.getIANAName.
			if ((ind = content_type.indexOf("charset=")) > 0) {									
				// Everything after "charset=" up to the next ";" is taken.
				_charset = content_type.substring(ind + "charset=".length()).trim();
				if (_charset.indexOf(';') >= 0) {
					_charset = _charset.substring(0, _charset.indexOf(';')).trim();
				}
				
				if (_charset.startsWith("\"") && _charset.endsWith("\"")) {	
					_charset = _charset.substring(1, _charset.length() - 1);
				}
				
				String charset = EncodingNames.getIANAName(_charset);
				bis = new ByteArrayInputStream(content.getBytes(charset));
				
			} else {
				bis = new ByteArrayInputStream(EncUtil.getNetBytes(content));
			}
		} catch (Exception e) {	
			String msg1 = bundle.getString(MimeExceptionBundle.INVALID_ENCODING);
			String message = MessageFormat.format(msg1, new Object[] {_charset});
			JournalLogger.logWarning(13, 64, message);
			bis =  new ByteArrayInputStream(EncUtil.getNetBytes(content));
		}		
		set(CONTENT, bis);		
	}

	public void setSMime(boolean value) {
		if (value) {
			set(SMIME, "true");
		} else {
			set(SMIME, "false");
		}
	}

	/**
	 * Matching ignores case, so "TRUE" also counts; a missing entry or any other string gives
	 * false.
	 */
	public boolean isSMime() {
		
		String value = (String) get(SMIME);
		if (value != null && value.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}
	

	public static MimePartData create() {
		return new MimePartData();
	}

	public MimePartData copy() {
		MimePartData copy = new MimePartData();

		// Builds one new element per source element, in list order, from its key and value. The
		// cached header fields are not carried over, so the copy keeps the default content_type
		// and encoding.
		for (MimePartDataElement e = first; e != null; e = e.next) {
			MimePartDataElement e1 = new MimePartDataElement(copy,
					e.key, e.value);
			e1.addToEnd();
		}

		return copy;
	}

	public String toString() {
		if (recurse_flag) {
			return " >>> IData object recursed <<< ";
		} else {
			recurse_flag = true;
			MimePartDataElement de = first;

			StringBuffer sb = new StringBuffer();

			sb.append(">>>MimePartData:");

			// Entries are joined as key=value with commas between them; the flag is cleared
			// afterwards so later calls print normally.
			while (de != null) {
				sb.append(de.key);
				sb.append("=");
				sb.append(de.value);

				de = de.next;

				if (de == null)
					break;
				else
					sb.append(",");
			}

			sb.append("<<<");

			recurse_flag = false;

			return sb.toString();
		}
	}
	

}
