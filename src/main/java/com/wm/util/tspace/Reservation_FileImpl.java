package com.wm.util.tspace;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * Implementation of the <code>Reservation</code> interface backed by persistent storage.
 */
public class Reservation_FileImpl
extends BaseReservation
implements IDataCodable
{
	/**
	 * Prefix of all resource file names.
	 */
	final static String FILENAME_PREFIX = "DocRes"; 
	
	/** 
	 * Suffix of all resource file names.
	 */
	final static String FILENAME_SUFFIX = ".dat";     

	/**
	 * Turn debug statements on or off.
	 */
	final static boolean debug = false;
	
	/**
	 * Full path to this resource.
	 */
	protected String filename;   

	/**
	 * Helper to facilitate writing.
	 */
	protected OutputStream ostream;  


	protected Reservation_FileImpl( long size, Date expirationDate, int startingRefCount )
	throws ReservationInitException
	{
		super( size, expirationDate, startingRefCount );

		ReservationAgent.current();
		String stloc = ReservationAgent.storageLocation;
		// No separator is added, so storageLocation must end with one; an id of "x" gives
		// storageLocation + "xDocRes.dat".
		filename = stloc + id + FILENAME_PREFIX + FILENAME_SUFFIX;

		try {
			File location = new File( filename );
			// do not open an output stream unless we know we do not 
			// interfere with an existing resource. The following code
			// might be redundant given that "id" should be unique.
			if ( location.exists() )
				throw new ReservationInitException( "File already exists" );
			// The file is created here; the stream stays in ostream and getOutputStream reuses it
			// until releaseResource closes it.
			ostream = new FileOutputStream( location );
		}
		catch (IOException ioe) {
			throw new ReservationInitException( ioe );
		}
	}


	/**
	 *  Returns an <code>InputStream</code> allowing read access to the underlying resource  
	 *  @return An <code>InputStream</code> accessing a resource.
	 *  @exception IOException   If an I/O error has occurred.
	 *  @see Reservation#releaseResource  
	 */
	public InputStream getInputStream ()  throws IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream( filename );
		}
		catch ( IOException ioe ) {
			// The original exception is dropped; only the file name is reported.
			throw new java.io.IOException( filename );
		}
		ReservationInputStream ris = new ReservationInputStream( fis, this );
		return ris;
	}


	/**
	 *  Returns an <code>OutputStream</code> accessing the underlying resource.
	 *  If no stream is currently open, the file is opened for appending when it
	 *  already exists, or created otherwise.
	 *  @return An <code>OutputStream</code> accessing a resource.
	 *  @exception IOException   If an I/O error has occurred.
	 *  @see Reservation#releaseResource()
	 */
	public OutputStream getOutputStream ()  throws IOException {
		if ( ostream == null ) {
			File location = new File( filename );
			if ( location.exists() )
				ostream = new FileOutputStream( filename, true );
			else
				ostream = new FileOutputStream( location );
		}

		ReservationOutputStream ros = new ReservationOutputStream( ostream, this );
		return ros;
	}

	public URL getLocation()
	throws UnsupportedOperationException
	{
		URL loc = null;
		File location = new File( filename );
		// Returns null when the file does not exist yet or has already been deleted.
		if ( location.exists() ) {
			try {
				loc = location.toURL();
			}
			catch ( MalformedURLException mue ) {
				throw new UnsupportedOperationException( mue.getLocalizedMessage() );
			}
		}
		return loc;
	}


	/**
	 * Releases the resource managed by this reservation ID. After releasing the resource, calls to 
	 * <code>getInputStream()</code> will fail.
	 *  @return   <code>true</code>, if resource is released; <code>false</code> otherwise.
	 *  @see Reservation#getInputStream
	 */
	public boolean releaseResource() {

		if( ostream != null ){
			try{ 
				ostream.close(); 	
				// Cleared only when close succeeds; after a failed close the old stream stays set.
				ostream = null; //this.ostream handle in this Reservation_FileImpl has been closed.. 
			}		
			catch ( IOException ioe ) {
				// release resource anyway... so do nothing here
			}
		} 
		

		try {

			File location = new File( filename );
			// A missing file counts as released, so repeated calls return true.
			if ( !location.exists() ) {
				return true;
			}

			boolean deletion = location.delete();        // immediate release of resources
			
			if (deletion){
				return deletion;
			}else{
				// force garbage collection
				// This 2nd attempt should deal with potential streams having not been closed correctly
				// after finalizing() the stream.
				System.gc();
				// Second and last attempt after System.gc; its result is returned as is.
				boolean deletionAfterGc = location.delete();
				return deletionAfterGc;
			}

		}
		catch (Throwable t) {
			// Any throwable during the checks or deletes yields false.
			return false;
		}

	}


	protected static void releaseAllResources() {
		String s = ReservationAgent.Singleton.getStorageLocation();
		// Without a storage location there is nothing to clean.
		if ( s == null ) return;

		try {
			File parent = new File( s );
			File[] list = parent.listFiles();
			if ( list == null || list.length == 0 )  return;

			for ( int i = 0; i < list.length; ++i )
				if ( list[i].isFile() ) {
					String name = list[i].getName();
					// Deletes every regular file whose name contains the prefix and ends with the
					// suffix, which covers the names built by the constructor.
					if ( name.contains( FILENAME_PREFIX ) && name.endsWith( FILENAME_SUFFIX ) )
						list[i].delete();
				}
		}
		catch ( Exception e ) {
		}

		return;
	}
	
	/**
	* Removes a reference to this reservation.
	* Note that calling <code>getOutputStream()</code> after the underlying resource
	* has been deleted will recreate it.
	*/
	public void removeReference () {
		super.removeReference();
	}

	public String toString() {
		return id;
	}

/* IDATA UTILITIES */

	public void setIData( IData idata ) {
		IData data = setIDataUtil( idata );

		// Only the file name is restored; ostream stays null, so the first getOutputStream appends
		// to the existing file.
		filename = ValuesEmulator.getString( data, "filename" );
	}

	public IData getIData() {
		IData data = IDataFactory.create();

		ValuesEmulator.put( data, "filename", filename );

		return getIDataUtil( data );
	}
}
