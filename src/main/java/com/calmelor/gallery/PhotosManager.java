/*
 * Keeps an ordered list of photo entries (file path, description, date) and reports changes to
 * Observable observers, passing an int pair of affected rows after moves. A description file is
 * read into the list, with each line mapped to a photoNNN.jpg beside that file. Saving writes the
 * text file back and copies or rescales every image to photoNNN.jpg in list order. It also makes
 * 63-pixel-high thumbnails in a mini directory and repoints the entries at the new files. Mutators
 * are synchronized on the manager, and contentChanged tracks edits made since the last successful
 * read or save.
 */
package com.calmelor.gallery;

import com.obrador.JpegEncoder;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class PhotosManager extends Observable
{
	/**
	 * Set by each edit and cleared only after a successful readFromFile or saveToFile; read
	 * through checkContentChanged.
	 */
	private boolean contentChanged = false;
	/**
	 * Raw list of PhotoEntry objects whose order gives the NNN numbers used when saving; lookups
	 * build a PhotoEntry from a filename and rely on the list's equals-based search.
	 */
	private LinkedList photoList = new LinkedList();
	/**
	 * When true, adding an entry already in the list replaces it and moves it to the end; when
	 * false the existing entry is kept.
	 */
	public boolean removeIfExists = true;

	/**
	 * Returns false only when the file is already listed and removeIfExists is off, the one case
	 * where add leaves the list as it was.
	 */
	public boolean canAdd( String filename )
	{
		if( photoList.contains( new PhotoEntry( filename ) ) && !removeIfExists )
		{
			return false;
		}
		return true;
	}

	public boolean contains( String filename )
	{
		return photoList.contains( new PhotoEntry( filename ) );
	}

	/**
	 * Even when a duplicate is kept unchanged, contentChanged is set and observers are notified
	 * with no argument.
	 */
	public synchronized void add( String filename, String description, String date )
	{
		PhotoEntry e = new PhotoEntry( filename, description, date );
		if( photoList.contains( e ) )
		{
			if( removeIfExists )
			{
				// Removing then appending puts the new description and date on the entry and
				// places it last, e.g. adding B to [A,B,C] gives [A,C,B].
				photoList.remove( e );
				photoList.add( e );
			}
		}
		else
		{
			photoList.add( e );
		}
		contentChanged = true;
		setChanged();
		notifyObservers();
	}

	public synchronized void add( String filename )
	{
		add( filename, "", "" );
	}

	/**
	 * Names not in the list are skipped; observers are notified once after all removals.
	 */
	public synchronized void remove( String[] files )
	{
		for( int i = 0; i < files.length; i++ )
		{
			photoList.remove( new PhotoEntry( files[i] ) );
		}
		contentChanged = true;
		setChanged();
		notifyObservers();
	}

	/**
	 * contentChanged is left as it was.
	 */
	public synchronized void removeAll()
	{
		photoList.clear();
		setChanged();
		notifyObservers();
	}

	public synchronized void moveUp( String[] files )
	{
		PhotoEntry[] fs = new PhotoEntry[files.length];
		for( int i = 0; i < files.length; i++ )
		{
			fs[i] = new PhotoEntry( files[i] );
		}
		moveUp( fs );
	}

	/**
	 * Moves each given entry one row up, or does nothing if any entry is absent or already first,
	 * then sends {first,last} rows to observers; notifyObservers reaches them only if a swap
	 * called setChanged, so an empty array sends nothing.
	 */
	public synchronized void moveUp( PhotoEntry[] files )
	{
		int[] changedRows =
		{ -1, -1 };

		for( int i = 0; i < files.length; i++ )
		{
			int index = photoList.indexOf( files[i] );
			if( index < 0 || (index - 1) < 0 )
				return;
		}
		// Entries are swapped in the array's order, so a block moves up as one when listed top to
		// bottom: [A,B,C,D] with {B,C} becomes [B,C,A,D], rows gathered as 1..2 and sent as {0,2}.
		for( int i = 0; i < files.length; i++ )
		{
			int index = photoList.indexOf( files[i] );
			if( index > 0 )
			{
				if( index - 1 < 0 )
					break;
				PhotoEntry temp = (PhotoEntry) photoList.get( index - 1 );
				photoList.set( index - 1, photoList.get( index ) );
				photoList.set( index, temp );
				setChanged();
			}
			if( changedRows[0] == -1 || changedRows[1] == -1 )
			{
				changedRows[0] = index;
				changedRows[1] = index;
			}
			else
			{
				changedRows[0] = Math.min( changedRows[0], index );
				changedRows[1] = Math.max( changedRows[1], index );
			}
		}
		// The top bound is widened by one row to cover the neighbour that moved down, clamped at
		// 0.
		changedRows[0] = Math.max( changedRows[0] - 1, 0 );
		changedRows[1] = Math.min( changedRows[1], photoList.size() );
		contentChanged = true;
		notifyObservers( changedRows );
	}

	public synchronized void moveDown( String[] files )
	{
		PhotoEntry[] fs = new PhotoEntry[files.length];
		for( int i = 0; i < files.length; i++ )
		{
			fs[i] = new PhotoEntry( files[i] );
		}
		moveDown( fs );
	}

	/**
	 * Counterpart of moveUp: returns untouched if any entry is absent or already last, otherwise
	 * swaps each with the row below.
	 */
	public synchronized void moveDown( PhotoEntry[] files )
	{
		int[] changedRows =
		{ -1, -1 };
		int n = photoList.size();
		for( int i = 0; i < files.length; i++ )
		{
			int index = photoList.indexOf( files[i] );
			if( index < 0 || (index + 1) >= n )
				return;
		}
		// Entries are swapped from the last one up, so a block of rows moves down as one.
		for( int i = files.length - 1; i >= 0; i-- )
		{
			int index = photoList.indexOf( files[i] );
			if( index < (n - 1) )
			{
				if( index + 1 >= n )
					break;
				PhotoEntry temp = (PhotoEntry) photoList.get( index + 1 );
				photoList.set( index + 1, photoList.get( index ) );
				photoList.set( index, temp );
				setChanged();
			}
			if( changedRows[0] == -1 || changedRows[1] == -1 )
			{
				changedRows[0] = index;
				changedRows[1] = index;
			}
			else
			{
				changedRows[0] = Math.min( changedRows[0], index );
				changedRows[1] = Math.max( changedRows[1], index );
			}
		}
		// Example: [A,B,C,D] with {B,C} gives [A,D,B,C], indexes 1..2, sent as {0,3} after
		// widening by one each way and clamping to the last row.
		changedRows[0] = Math.max( changedRows[0] - 1, 0 );
		changedRows[1] = Math.min( changedRows[1] + 1, photoList.size() - 1 );
		contentChanged = true;
		notifyObservers( changedRows );
	}

	public synchronized void moveDown( String filename )
	{
		moveDown( new PhotoEntry( filename ) );
	}

	/**
	 * Swaps one entry with the row below; index > size-2 catches the last row, e.g. index 3 in a
	 * list of 4, and -1 catches an absent entry.
	 */
	public synchronized void moveDown( PhotoEntry file )
	{
		int index = photoList.indexOf( file );
		if( index > photoList.size() - 2 || index == -1 )
			return;
		PhotoEntry temp = (PhotoEntry) photoList.get( index + 1 );
		photoList.set( index + 1, photoList.get( index ) );
		photoList.set( index, temp );
		setChanged();
		int[] changedRows =
		{ index, index + 1 };
		contentChanged = true;
		notifyObservers( changedRows );
	}

	/**
	 * Replaces the list with the file's contents and returns false if the file is missing or
	 * unreadable; on a read error midway, the entries already read stay in the list.
	 */
	public synchronized boolean readFromFile( String resourceName )
	{
		File resource = new File( resourceName );
		if( !resource.exists() || !resource.canRead() )
			return false;
		photoList.clear();
		try( BufferedReader br = new BufferedReader( new FileReader( resource, Charset.forName( "ISO-8859-2" ) ) ) )
		{
			String line = br.readLine(); // naglowek
			int licznik = 0;
			while( (line = br.readLine()) != null )
			{
				DecimalFormat df = new DecimalFormat( "000" );
				// The image path comes from the line count, not the line text: the third data line
				// maps to photo003.jpg in the file's directory, and DecimalFormat pads to three
				// digits but widens past 999.
				String fileName = new File( resource.getParent(), "photo" + df.format( ++licznik ) + ".jpg" ).getPath();
				// With a limit of 3 the first field, the number saveToFile writes, is ignored:
				// "001|Beach|July" gives description Beach and date July, and a line with no bar
				// gives empty ones.
				String[] els = line.split( "\\|", 3 );
				switch( els.length )
				{
					case 1:
						add( fileName );
						break;
					case 2:
						add( fileName, els[1], "" );
						break;
					case 3:
						add( fileName, els[1], els[2] );
						break;
					case 0:
						break;
					default:
						return false;
				}
			}
		}
		catch( FileNotFoundException e )
		{
			notifyObservers();
			return false;
		}
		catch( IOException e )
		{
			notifyObservers();
			return false;
		}
		// Each add above set contentChanged, so it is reset here because the list now matches the
		// file.
		contentChanged = false;
		setChanged();
		notifyObservers();
		return true;
	}

	private void print()
	{
		System.out.println( "Printing content" );
		for( Iterator i = photoList.iterator(); i.hasNext(); )
		{
			System.out.println( i.next() );
		}
		System.out.println( "------------------------------------" );
	}

	public boolean checkContentChanged()
	{
		return contentChanged;
	}

	/**
	 * Writes the description file, then copies every photo to photoNNN.jpg beside it, and only
	 * then repoints entries at those copies; pb gets 1 after the text file and i+1 after photo i.
	 * A false return leaves whatever was already written or renamed.
	 */
	public synchronized boolean saveToFile( String resourceName, boolean copyFiles, ProgressFrame pb )
	{
		File f = new File( resourceName );
		pb.setFileLabel( f.getName() );
		System.out.println( "Zapisywanie pliku do " + resourceName );
		PrintWriter bw;
		try
		{
			bw = new PrintWriter( new BufferedWriter( new FileWriter( f, Charset.forName( "ISO-8859-2" ) ) ) );
			bw.println( "Photos desctription generated by \"Gallery\" Copyright 2005 Adam Nowicki" );
			DecimalFormat df = new DecimalFormat( "000" );
			StringBuffer line = new StringBuffer();
			for( int i = 1; i <= photoList.size(); i++ )
			{
				line.delete( 0, line.length() );
				PhotoEntry pe = (PhotoEntry) photoList.get( i - 1 );
				// Bars become spaces so the line splits back into exactly three fields on read;
				// the round trip through ISO-8859-2 bytes turns characters that charset lacks into
				// '?'.
				byte[] desc = pe.description.replaceAll( "\\|", " " ).getBytes( "ISO-8859-2" );
				for( int j = 0; j < desc.length; j++ )
					System.out.print( desc[j] );
				System.out.println();
				// Each line is NNN|description|date, numbered from 001 in list order, which is
				// what readFromFile parses.
				line.append( df.format( i ) ).append( "|" ).append( new String( desc, "ISO-8859-2" ) ).append( "|" ).append( pe.date.replaceAll( "\\|", " " ) );
				bw.println( line.toString() );
			}
			bw.close();
			// PrintWriter keeps its write errors to itself until asked.
			if( bw.checkError() )
				throw new IOException();
		}
		catch( FileNotFoundException e )
		{
			notifyObservers();
			return false;
		}
		catch( IOException e )
		{
			notifyObservers();
			return false;
		}
		pb.setValue( 1 );
		// istniejacy katalog mini przenosimy pod wolna nazwe
		File d = new File( new File( resourceName ).getParent(), "mini" );
		File temp;
		int licznik = 0;
		if( d.exists() )
		{
			while( (temp = new File( d.getPath() + "_" + (++licznik) )) != null && temp.exists() );
			if( !d.renameTo( temp ) )
				return false;
		}
		StringBuffer line = new StringBuffer();
		DecimalFormat df = new DecimalFormat( "000" );
		for( int i = 1; i <= photoList.size(); i++ )
		{
			line.delete( 0, line.length() );
			line.append( "photo" ).append( df.format( i ) ).append( ".jpg" );
			File outputFile = new File( f.getParent(), line.toString() );
			pb.setFileLabel( outputFile.getName() );
			// A file already at the target name is moved aside to name_1, name_2 and so on, the
			// first free one, before the target is written.
			if( outputFile.exists() )
			{
				//	moge siebie nadpisac
				int i2;
				// If that file is itself an entry's source, as when saving into the folder the
				// list was read from, the entry is pointed at the moved file so its image is still
				// found when its own turn comes.
				if( (i2 = photoList.indexOf( new PhotoEntry( outputFile.getPath() ) )) != -1 )
				{
					PhotoEntry pe = (PhotoEntry) photoList.get( i2 );
					File temp1 = new File( outputFile.getPath() );
					licznik = 0;
					while( (temp = new File( temp1.getPath() + "_" + (++licznik) )) != null && temp.exists() );
					pe.filePath += "_" + licznik;
					if( temp.exists() )
						temp.delete();
					temp1.renameTo( temp );
					photoList.set( i2, pe );
				}
				else
				{
					File temp1 = new File( outputFile.getPath() );
					licznik = 0;
					while( (temp = new File( temp1.getPath() + "_" + (++licznik) )) != null && temp.exists() );
					if( temp.exists() )
						temp.delete();
					temp1.renameTo( temp );
				}
			}
			File file = new File( (((PhotoEntry) photoList.get( i - 1 )).filePath) );
			if( outputFile.exists() )
				outputFile.delete();
			// A failed copy stops the save at this photo, after earlier photos were already
			// written.
			if( !copyFile( file, outputFile ) )
			{
				System.out.println( "Nie udalo sie skopiowac: " + file.getPath() + " -> " + outputFile.getPath() );
				return false;
			}
			pb.setValue( i + 1 );
			Thread.currentThread().yield();
		}
		pb.setFileLabel( "uaktualnianie tabeli" );
		String parentPath = f.getParent();
		// Reached only after every copy succeeded; entry i now names photoNNN.jpg in the saved
		// file's directory.
		for( int i = 1; i <= photoList.size(); i++ )
		{
			PhotoEntry pE = (PhotoEntry) photoList.get( i - 1 );
			line.setLength(0);
			line.append( parentPath )
				.append( File.separator )
				.append( "photo" )
				.append( df.format( i ) )
				.append(".jpg");
			System.out.println( pE.filePath + " -> " + line.toString() );
			pE.filePath = line.toString();
			photoList.set( i - 1, pE );
		}
		contentChanged = false;
		setChanged();
		notifyObservers();
		return true;
	}

	/**
	 * Waits until the image is fully loaded before reading its height; a height of -1 means it
	 * could not be loaded, and the copy fails.
	 */
	private boolean copyFile( File from, File to )
	{
		// createImage, unlike getImage, keeps no image cached under the path, as a save in place puts
		// another photo under the same name.
		Image source = Toolkit.getDefaultToolkit().createImage( from.getPath() );
		// MediaTracker needs a Component to observe with, and a Box that is never displayed
		// serves.
		Box template = new Box( BoxLayout.X_AXIS );
		MediaTracker mediaTracker = new MediaTracker( template );
		int id = 0;
		mediaTracker.addImage( source, id );
		try
		{
			mediaTracker.waitForID( id );
		}
		catch( InterruptedException e )
		{
			return false;
		}
		int h = source.getHeight( template );
		if( h == -1 )
			return false;
		// Photos up to 430 pixels high are copied byte for byte; taller ones are rescaled to 430
		// high at quality 70, e.g. 1200x900 becomes about 573x430.
		if( h <= 430 )
		{
			if( !simpleCopyFile( from, to ) )
				return false;
		}
		else
		{
			if( !copyImageFile( from, to, source, 70, 430 ) )
				return false;
		}
		// mini
		File mini = new File( to.getParent(), "mini" );
		// The thumbnail goes into a mini directory next to the target under the same name, 63
		// pixels high (1200x900 gives 84x63); a plain file named mini makes the copy fail.
		if( mini.exists() && !mini.isDirectory() )
			return false;
		if( !mini.exists() && !mini.mkdir() )
			return false;
		if( !copyImageFile( from, new File( mini, to.getName() ), source, 70, 63 ) )
			return false;
		return true;
	}

	private boolean simpleCopyFile( File from, File to )
	{
		// Copying a file onto itself is skipped, since opening the output stream would truncate
		// the source before it is read.
		if( from.equals( to ) )
			return true;
		try( BufferedInputStream bis = new BufferedInputStream( new FileInputStream( from ) );
			BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( to ) ) )
		{
			byte bs[] = new byte[64];
			int n;
			while( (n = bis.read( bs, 0, bs.length - 1 )) != -1 )
				bos.write( bs, 0, n );
			bos.flush();
		}
		catch( IOException e )
		{
			return false;
		}
		return true;
	}

	/**
	 * Scales source to the given height, with width -1 keeping the aspect ratio, and hands it with
	 * the quality and the open stream to JpegEncoder; returns false if from is missing or opening
	 * or closing the stream fails.
	 */
	public boolean copyImageFile( File from, File to, Image source, int quality, int height )
	{
		System.out.println( from.getPath() + " -> " + to.getPath() );
		FileOutputStream fos;
		if( !from.exists() )
			return false;
		try
		{
			fos = new FileOutputStream( to );
		}
		catch( FileNotFoundException e )
		{
			return false;
		}
		source = source.getScaledInstance( -1, height, Image.SCALE_SMOOTH );
		JpegEncoder j = new JpegEncoder( source, quality, fos );
		j.Compress();
		try
		{
			fos.close();
		}
		catch( IOException e )
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the live list, so changes made through it bypass contentChanged and observers.
	 */
	public LinkedList getList()
	{
		return photoList;
	}

	public int getSize()
	{
		return photoList.size();
	}

	public PhotoEntry getItem( int i )
	{
		return (PhotoEntry) photoList.get( i );
	}

	/**
	 * The filename must be listed, because indexOf gives -1 otherwise and get(-1) throws; marks
	 * the content changed but notifies no observers.
	 */
	public synchronized void updateEntry( String filename, String description, String date )
	{
		int i = photoList.indexOf( new PhotoEntry( filename ) );
		PhotoEntry item = (PhotoEntry) photoList.get( i );
		item.description = description;
		item.date = date;
		photoList.set( i, item );
		contentChanged = true;
	}

	/**
	 * Columns 0, 1 and 2 give path, description and date; any other column gives null.
	 */
	public String getValueAt( int row, int column )
	{
		PhotoEntry r = (PhotoEntry) photoList.get( row );
		switch( column )
		{
			case 0:
				return r.filePath;
			case 1:
				return r.description;
			case 2:
				return r.date;
		}
		return null;
	}

	/**
	 * Reads the description file named by the first argument, if any, and prints the list to
	 * standard output.
	 */
	public static void main( String args[] )
	{
		PhotosManager pm = new PhotosManager();
		if( args.length >= 1 )
			pm.readFromFile( args[0] );
		pm.print();
	}

	/**
	 * The read result is discarded, so a missing or unreadable file leaves an empty list.
	 */
	public PhotosManager( String s )
	{
		this();
		readFromFile( s );
	}

	public PhotosManager()
	{
		try
		{
			jbInit();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{}

	/**
	 * Returns the paths of entries whose file is missing or unreadable, or null rather than an
	 * empty vector when all are present.
	 */
	public synchronized Vector checkFiles()
	{
		Vector ret = new Vector();
		Iterator iter = photoList.iterator();
		while( iter.hasNext() )
		{
			PhotoEntry pe = (PhotoEntry) iter.next();
			File f = new File( pe.filePath );
			if( !f.exists() || !f.canRead() )
			{
				ret.add( f.getPath() );
			}
		}
		if( ret.size() > 0 )
			return ret;
		return null;
	}

	/**
	 * Drops the entries checkFiles would report, removing through the iterator so the walk stays
	 * valid; neither contentChanged nor observers are touched.
	 */
	public synchronized void repairFiles()
	{
		Iterator iter = photoList.iterator();
		while( iter.hasNext() )
		{
			PhotoEntry pe = (PhotoEntry) iter.next();
			File f = new File( pe.filePath );
			if( !f.exists() || !f.canRead() )
			{
				iter.remove();
			}
		}
	}

	/**
	 * Lists the photoNNN.jpg files in outputDirectory that exist but are no entry's source, which
	 * saveToFile would move aside; returns null when there are none.
	 */
	public synchronized Vector checkFileOverwrite( String outputDirectory )
	{
		Vector ret = new Vector();
		DecimalFormat df = new DecimalFormat( "000" );
		StringBuffer line = new StringBuffer();
		for( int i = 1; i <= photoList.size(); i++ )
		{
			line.delete( 0, line.length() );
			line.append( "photo" ).append( df.format( i ) ).append( ".jpg" );
			File outputFile = new File( outputDirectory, line.toString() );
			if( outputFile.exists() & (photoList.indexOf( new PhotoEntry( outputFile.getPath() ) ) == -1) )
			{
				ret.add( outputFile.getPath() );
			}
		}
		if( ret.size() > 0 )
			return ret;
		return null;
	}

}
