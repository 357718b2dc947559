package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * String values by key in an RMS record store: one record per key, holding the key and the value.
 * readString and readInt read the store opened last.
 */
public final class BlockStorage {

	/**
	 * This is static, so readString and readInt see the values of whichever instance called open
	 * last. Open replaces the table.
	 */
	private static Hashtable values = new Hashtable();

	private RecordStore store;
	// record ids by key
	private Hashtable records = new Hashtable();

	// Opens the store, creating it if it is missing, and reads all its values.
	public final void open( final String name ) throws RecordStoreException {
		store = RecordStore.openRecordStore( name, true );
		values = new Hashtable();
		// Record ids start at 1. Ids that were deleted throw, and they are skipped.
		for ( int id = 1; id < store.getNextRecordID(); id++ ) {
			try {
				String[] pair = split( new String( store.getRecord( id ), "UTF-8" ) );
				values.put( pair[ 0 ], pair[ 1 ] );
				records.put( pair[ 0 ], new Integer( id ) );
			} catch ( Exception e ) {
				// deleted or unreadable record
			}
		}
	}

	private static String[] split( final String record ) {
		// Only the first newline splits the record, so a value may hold newlines but a key may
		// not. A record with no newline throws here.
		int i = record.indexOf( '\n' );
		return new String[] { record.substring( 0, i ), record.substring( i + 1 ) };
	}

	public final void put( final String key, final String value ) throws RecordStoreException {
		byte[] data;
		try {
			data = ( key + "\n" + value ).getBytes( "UTF-8" );
		} catch ( java.io.UnsupportedEncodingException e ) {
			data = ( key + "\n" + value ).getBytes();
		}
		// A key already stored is overwritten in place, so each key keeps a single record.
		Integer id = ( Integer ) records.get( key );
		if ( id != null ) {
			store.setRecord( id.intValue(), data, 0, data.length );
		} else {
			records.put( key, new Integer( store.addRecord( data, 0, data.length ) ) );
		}
		values.put( key, value );
	}

	public final void close() throws RecordStoreException {
		store.closeRecordStore();
	}

	public static String readString( final String key ) {
		return ( String ) values.get( key );
	}

	public static int readInt( final String key, final int def ) {
		try {
			// A missing key (null) or a value that is not a number gives def.
			return Integer.parseInt( readString( key ) );
		} catch ( Exception e ) {
			return def;
		}
	}
}
