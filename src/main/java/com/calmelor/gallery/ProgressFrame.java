/*
 * Modal, undecorated progress dialog for saving, with a bar running from 0 to max and a label
 * naming the file in progress, centred on its parent; callers update it through setValue and
 * setFileLabel and close it with setFinished.
 */
package com.calmelor.gallery;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class ProgressFrame extends JDialog
{
	private JProgressBar progressBar = new JProgressBar();
	JLabel fileLabel = new JLabel();
	JLabel jLabel2 = new JLabel();
	JPanel jPanel1 = new JPanel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridLayout gridLayout1 = new GridLayout();

	/**
	 * Centring example: a 800x600 parent at (100,100) puts the 250x65 dialog at (375,367).
	 */
	public ProgressFrame( Frame parent, int max )
	{
		super( parent, true );
		progressBar = new JProgressBar( 0, max );
		getContentPane().add( progressBar );
		Point p = parent.getLocation();
		this.setSize( 250, 65 );
		this.setLocation(
			p.x + (parent.getWidth() - getWidth()) / 2,
			p.y + (parent.getHeight() - getHeight()) / 2
			);
		setTitle( "Zapisywanie" );
		setUndecorated( true );
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );
		try
		{
			jbInit();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	public void setMaximum( int max )
	{
		progressBar.setMaximum( max );
	}

	public void setValue( int value )
	{
		progressBar.setValue( value );
	}

	/**
	 * Disposing the modal dialog hides it, which lets a setVisible(true) call that is blocking on
	 * it return.
	 */
	public void setFinished()
	{
		dispose();
	}

	public void setFileLabel( String s )
	{
		fileLabel.setText( s );
	}

	private void jbInit() throws Exception
	{
		getContentPane().setLayout( gridLayout1 );
		setModal( true );
		setResizable( false );
		fileLabel.setText( "..." );
		jLabel2.setText( "Zapisywnie:" );
		jPanel1.setLayout( gridBagLayout2 );
		gridLayout1.setColumns( 1 );
		jPanel1.setBorder( BorderFactory.createRaisedBevelBorder() );
		getContentPane().add( jPanel1, null );
		// The bar added in the constructor is placed here inside the bevelled panel; a Swing
		// component has one parent, so this takes it out of the content pane.
		jPanel1.add( progressBar, new GridBagConstraints( 0, 0, 2, 1, 1.0, 1.0
			, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 15, 10, 2, 10 ), 0, 0 ) );
		jPanel1.add( jLabel2, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 2, 10, 10, 2 ), 0, 0 ) );
		jPanel1.add( fileLabel, new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 10, 5 ), 0, 0 ) );
	}

}
