package com.wm.util.codec;

import com.wm.util.WhiteListClassChecker;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An ObjectInputStream that lets only white-listed classes in, and also finds
 * classes through the thread's context class loader.
 */
public class CodecObjectInputStream extends ObjectInputStream {

	public CodecObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		WhiteListClassChecker.checkWhiteListClasses(desc.getName());
		try {
			return super.resolveClass(desc);
		} catch (ClassNotFoundException e) {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl == null) {
				throw e;
			}
			return Class.forName(desc.getName(), false, cl);
		}
	}
}
