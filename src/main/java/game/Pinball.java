/*
 * Builds the whole UI in the constructor instead of startApp, so the canvas is shown and its
 * thread is running before any lifecycle call, and startApp and pauseApp do nothing. The
 * GameCanvas is shared between the game thread and this listener: commandAction calls pushBall on
 * it and writes cheatActive, while destroyApp clears its running flag and frees its title music.
 */
package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

// MIDlet entry-point. Creates the game canvas, starts the game loop, and
// forwards Commands from the X/Y/ID entry form back to the canvas.

public class Pinball extends MIDlet implements CommandListener {

    public static Pinball instance = null;

    public Display    display = null;
    public GameCanvas gameCanvas = null;
    public Thread     gameThread = null;

    public Form      entryForm    = null;
    public TextField xField    = null;
    public TextField yField = null;
    public TextField idField     = null;
    public Command   okCommand   = null;
    public Command   quitCommand = null;

    public Pinball() {
        super();
        // The static field lets other code reach the running MIDlet.
        instance = this;
        display = Display.getDisplay( this );

        gameCanvas = new GameCanvas();
        gameThread = new Thread( gameCanvas );

        entryForm = new Form( "ENTER X & Y" );
        xField = new TextField( "ENTER X:", "0", 10, TextField.NUMERIC );
        yField = new TextField( "ENTER Y:", "0", 10, TextField.NUMERIC );
        idField  = new TextField( "ENTER ID:", "0", 20, TextField.NUMERIC );
        okCommand   = new Command( "OK",   Command.OK,   1 );
        quitCommand = new Command( "QUIT", Command.CANCEL, 2 );
        entryForm.append( xField );
        entryForm.append( yField );
        entryForm.append( idField );
        entryForm.addCommand( okCommand );
        entryForm.addCommand( quitCommand );
        entryForm.setCommandListener( this );

        // The entry form is only built here; it is not made current.
        display.setCurrent( gameCanvas );
        // The flag is raised before start(), and destroyApp clears it again.
        gameCanvas.running = true;
        gameThread.start();
    }

    public void startApp() {}

    public void pauseApp() {}

    public void destroyApp( boolean unconditional ) {
        if ( null != gameCanvas ) {
            gameCanvas.running = false;
            // Music may be absent, so it is stopped and released only when present.
            if ( gameCanvas.titleMusic != null ) {
                gameCanvas.titleMusic.stop();
                gameCanvas.titleMusic.release();
            }
        }
        // Called whatever the value of unconditional, so destruction is never refused.
        notifyDestroyed();
    }

    public void commandAction( Command command, Displayable displayable ) {
        // Commands from any screen other than the entry form are ignored.
        if ( displayable != entryForm ) return;

        if ( command == okCommand ) {
            display.setCurrent( gameCanvas );
            // The X and Y text is passed unparsed, and a NUMERIC field may still be empty.
            gameCanvas.pushBall( xField.getString(), yField.getString());
            gameCanvas.cheatActive = false;
		    // The parsed value is discarded; an empty ID, or one past int range, is ignored.
		    try {
		        Integer.parseInt( idField.getString());
		    } catch ( NumberFormatException e ) {
		    }
        } else if ( command == quitCommand ) {
            // QUIT returns to the canvas like OK, but it pushes no ball and does not end the
            // MIDlet.
            display.setCurrent( gameCanvas );
		    try {
		        Integer.parseInt( idField.getString() );
		    } catch ( NumberFormatException e ) {
		    }
            gameCanvas.cheatActive = false;
        }
    }

}
