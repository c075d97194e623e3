package com.wm.util.coder;

import com.fasterxml.jackson.core.JsonGenerator;
import com.talrero.is.util.IOUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.input.ReaderInputStream;

/**
 * IDataJSONCoderWithBinaryDataSupport extends the functionality of IDataJSONCoder. This implementation is used for binary data support.
 * Add Binary content reference of IDataJSONCoder. This implementation returns the list of binary content if there is any binary data exists.
 * If this implementation does not contains any data then it will return an empty map.
 *
 */
public class IDataJSONCoderWithBinaryDataSupport extends IDataJSONCoder {
		/**
		 * Insertion-ordered, so entries keep the order in which content was encoded.
		 * setBinaryContentMap swaps in the caller's map without copying it.
		 */
		private Map<String, InputStream> binaryContentMap;

		public IDataJSONCoderWithBinaryDataSupport(){
			binaryContentMap = new LinkedHashMap<>();
		}

		public Map<String, InputStream> getBinaryContentMap(){
			return binaryContentMap;
		}

		public void setBinaryContentMap(Map<String, InputStream> contentMap){
			binaryContentMap = contentMap;
		}


		/**
		 * If the string is a "cid:" reference with associated content in binaryContentMap, that InputStream is returned.
		 * Otherwise the string is returned with its special characters escaped.
		 *
		 */
		@Override
		protected Object handleStringDataDuringDecode(String valueString) throws IOException {
			// A "cid:" string with no matching entry is escaped like any other string.
			if( valueString.startsWith("cid:") ) {
				InputStream content = getAssociatedBinaryContent(valueString);
				if( content != null ) {
					return content;
				}
			}

			return escapeSpecialChars(valueString);
		}

		/**
		 * This method will return InputStream associated with this value from binaryContentMap.
		 *
		 */
		protected InputStream getAssociatedBinaryContent(String ref) throws IOException{
			// "cid:" contains no regex metacharacters, so replaceFirst strips only the first
			// literal occurrence.
			String contentID = ref.replaceFirst("cid:", "");
			return getBinaryContentMap().get(contentID);
		}


		/**
		 * This method will put the binary data value into binaryContentMap. It will write "cid:"+contentId into the output.
		 *
		 */
		@Override
		protected void handleBinaryDataDuringEncode(Object value, JsonGenerator jg) throws IOException {
			InputStream o = null;

			if (value instanceof byte[]) {
				ByteArrayInputStream bis = new ByteArrayInputStream( (byte[]) value);
				o = IOUtil.copyStream(bis);
			} else if (value instanceof InputStream) {
				o = (InputStream) value;
			} else if (value instanceof BufferedReader) {
				BufferedReader br = (BufferedReader) value;
				o = new ReaderInputStream(br, Charsets.UTF_8);
			}

			// The JSON pointer of the current field, with slashes turned into underscores, for
			// example /items/0/data becomes _items_0_data. Encoding the same path again overwrites
			// the earlier entry. Value types that are not handled store null.
			final String contentId = jg.getOutputContext().pathAsPointer(false).toString().replaceAll("/", "_");
			binaryContentMap.put(contentId, o);

			jg.writeString("cid:"+contentId);
		}
}
