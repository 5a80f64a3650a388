import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Timer;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.sf.feeling.swt.win32.extension.hook.Keyboard_LLHook;
import org.sf.feeling.swt.win32.extension.hook.data.Keyboard_LLHookData;
import org.sf.feeling.swt.win32.extension.hook.interceptor.InterceptorFlag;
import org.sf.feeling.swt.win32.extension.hook.interceptor.Keyboard_LLHookInterceptor;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * Builds the window, runs the SWT event loop and shuts down, all inside the constructor. It ends
 * with System.exit, so the constructor never returns to main.
 */
public class test_runner implements KeyListener {
	static test_runner instance;
    final int hit_thr = 4;
    final int wnd_w = 400;
    int wnd_h = 400;
    SimpleDateFormat df;
    SimpleTwitter twt;
    SimpleTwitterStream twtstrm;
    userListenerBoid boid;
    sampleListenerBoid sboid;
    Timer timer;
        
    Display display;
    Shell shell;
    Text txt_msg;
    Text link;
    Canvas canvas;
    Canvas bcanvas;
    Rectangle clientArea;
    Image bufferedImage;
    
    String title = "jstwt";
    
    int m_x, m_y;
    
    boolean disp;
    
    TrayIcon trayIcon = null;
    
    static java.awt.Image img = new ImageIcon("conf/ico.gif").getImage();

	public static void main(String[] args) {
		// This assignment is never reached. The constructor sets instance itself before any
		// callback can use getInstance.
		instance = new test_runner();
	}

	static public test_runner getInstance() {
		return instance;
	}
	
	public test_runner() {
		String init = null;
		
		java.util.Properties prop = new java.util.Properties();

		// INIT_WINDOW "1" starts with the compact 50 px height and "2" hides the window to the
		// tray after it opens. A missing file or key keeps the 400 px default.
		try {
			java.io.FileInputStream conf = new java.io.FileInputStream("conf/jstwt.conf");
			prop.load(conf);
			conf.close();
			init = prop.getProperty("INIT_WINDOW");	
			if(init != null && init.equals("1"))
				wnd_h = 50;
		} catch (Exception e1) { }	
		
		// Set before the tray and keyboard-hook callbacks are registered, because they reach this
		// object only through getInstance.
		instance = this;

		df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        display = new Display();
        shell = new Shell(display, 16777297);
        
        shell.setSize(wnd_w + 10, wnd_h);
        shell.setText( "jstwt(接続中...)" );
        shell.setImeInputMode(SWT.NATIVE);
        
        txt_msg = new Text(shell, SWT.BORDER | SWT.SINGLE);
        txt_msg.setBounds(0, 0, wnd_w, 25);
        txt_msg.addKeyListener(this);
        
        link = new Text(shell, SWT.SINGLE);
        link.setBounds(wnd_w-60, 25+10, 60, 15);
        link.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK)); 
        link.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GREEN)); 
        link.setEditable(false);
        link.setText("about jstwt");
        
    	link.addMouseListener(new MouseListener() {
            public void mouseDown(MouseEvent arg0)
            {
            	JOptionPane.showMessageDialog(null,
            			  "お魚Tweet\n\n" +
            			  "これはexampleuser@twitterが、Twitterのタイムラインをダラダラと眺めるために作った\n" +
            			  "可視化アプリです。基本的に観賞用です。\n" +
            			  "タイムライン上のユーザが色とりどりの魚になって、フィールドの中を群れをなして泳ぎ回ります。\n" +
            			  "\n" +
            			  "このアプリは、Twitter4Jを使用しています。\n" +
            			  "便利なものを作ってくれた作者さんに感謝。\n" +
            			  "[Twitter4j]\n" +
            			  "http://twitter4j.org/");            	
            }

        	@Override
        	public void mouseDoubleClick(MouseEvent arg0) {
    		}

        	@Override
        	public void mouseUp(MouseEvent arg0) {
        	}

    	});
       
        canvas = new Canvas(shell, SWT.NO_BACKGROUND);
        canvas.setBounds(0,30,wnd_w,340);

        canvas.addPaintListener(new PaintListener() {
              public void paintControl(PaintEvent event)
              {
                  Image bufferedImage = new Image(display, canvas.getSize().x, canvas.getSize().y);
                  GC bufferedGC = new GC(bufferedImage);
                  event.gc.drawImage(bufferedImage, 0, 0);
                  bufferedGC.dispose();
                  bufferedImage.dispose();
              }
        });
        
        disp = true;
        
        Control[] tablist = new Control[1];
        //	テキストフィールドにフォーカスを与えるためタブリストを登録
        tablist[0] = txt_msg;
        
        shell.setTabList(tablist);
        
        twt = new SimpleTwitter();
        twtstrm = new SimpleTwitterStream();
        
        shell.open();
        
        //
        // if trayMode, hide window
        //

		if (init != null && init.equals("2"))
		{
        	createTray();
		}
        
        canvas.setForeground(display.getSystemColor(SWT.COLOR_BLACK));       
        canvas.addMouseMoveListener(new MouseMoveListener() {		            
            public void mouseMove(MouseEvent arg0) {
            	m_x = arg0.x;
            	m_y = arg0.y;
            }
        });
        // The listeners below use boid, which is assigned later. Events are only dispatched in the
        // loop at the end, after boid exists.
        canvas.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent arg0) {
			}

			// Button 1 selects near the click, starts the hate effect at that point and sets disp.
			// Button 2 hides to the tray. Any other button clears disp, which only changes the
			// colour of the selected label.
			public void mouseDown(MouseEvent arg0) {
				if( arg0.button == 1 )
				{
					disp = true;
					boid.random_selection(arg0.x, arg0.y);
					boid.hate(arg0.x, arg0.y);
				}
				else if( arg0.button == 2 )
				{
					createTray();
				}
				else
					disp = false;
			}

			public void mouseUp(MouseEvent arg0) {
			}
        	
        });
        boid = new userListenerBoid(canvas.getSize().x, canvas.getSize().y);
        sboid = new sampleListenerBoid(canvas.getSize().x, canvas.getSize().y);
        SimpleTwitterStream.twitterStream.addListener(boid);
        twtstrm.listenUserStream();
        SimpleTwitterStream.twitterStream.addListener(sboid);
        
        
        canvas.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {

            	draw();
            }
        });
        
        // Seeds boid with one set() per status of the fetched timeline, before the event loop
        // starts.
        ResponseList<Status> status = twt.api_getTimeline();
        for (Status s : status)
        {
            boid.set(s.getUser().getScreenName(), s.getText());
        }
        
		Keyboard_LLHook.addHookInterceptor(new Keyboard_LLHookInterceptor()
		{
			public InterceptorFlag intercept(Keyboard_LLHookData hookData)
			{
				// Only events with nonzero flags are acted on. Every path returns null.
				if (hookData.getFlags() == 0)
				{
					return null;
				}

				// One key hides to the tray, one calls random_selection(true), and one restores
				// the window.
				if (hookData.vkCode() == 0x1b)
				{
					test_runner.getInstance().createTray();
				}
				if (hookData.vkCode() == 0x9)
				{
					test_runner.getInstance().boid.random_selection(true);
				}
				if (hookData.vkCode() == 0x13)
				{
					test_runner.getInstance().removeTray();
				}

				return null;
			}
		});
		
		Keyboard_LLHook.installHook();
		
        // On failure the title stays "jstwt" and the caption keeps its connecting text.
        try {
			title = SimpleTwitter.twitter.getScreenName();
			shell.setText(title);
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (TwitterException e1) {
			e1.printStackTrace();
		} 

        
        while (!shell.isDisposed()) {
        	// Exceptions are swallowed so that one failing event does not end the loop and skip
        	// the shutdown below.
        	try {
        		if (!display.readAndDispatch())
        			display.sleep();
        	} catch ( Exception e1) {
        	
        	}
        }
        
		// Shutdown order: remove the tray icon, drop the instance, stop the boid timer, unhook the
		// keyboard, dispose the display.
		if (trayIcon != null)
			removeTray();
		
		instance = null;

		boid.timer.cancel();
		boid.task.cancel();
		boid.task = null;
		
		Keyboard_LLHook.unInstallHook();

        display.dispose();
        // Ends the JVM even if AWT or timer threads are still alive.
        System.exit(0);
	}

	public void createTray() {
		// The shell is hidden even when no icon gets added. The null check keeps a second icon out
		// of the tray.
		shell.setVisible(false);
		if (SystemTray.isSupported() && trayIcon == null)
		{
			trayIcon = new TrayIcon(img, "jstwt");
			trayIcon.setImageAutoSize(true);
			trayIcon.addMouseListener(new java.awt.event.MouseAdapter()
			{
				@Override
				public void mouseClicked(java.awt.event.MouseEvent e)
				{
					if (SwingUtilities.isLeftMouseButton(e))
					{
						// AWT listeners run on the AWT thread, so any SWT work is passed to the
						// display thread with asyncExec.
						getInstance().display.asyncExec(new Runnable()
						{
							public void run()
							{
								getInstance().removeTray();
							}
						});
					}
				}
			});

			trayIcon.addActionListener(new ActionListener()
			{

				@Override
				public void actionPerformed(ActionEvent e)
				{
					getInstance().display.asyncExec(new Runnable()
					{
						public void run()
						{
							getInstance().removeTray();
							getInstance().txt_msg.setFocus();
							getInstance().shell.setText(title + " (あと" + (140 - txt_msg.getText().length()) + "文字)");
						}
					});
				}
			});

			// add the icon to the tray
			try
			{
				SystemTray tray = SystemTray.getSystemTray();
				tray.add(trayIcon);
			}
			catch (AWTException e1)
			{
				e1.printStackTrace();
			}
		}
	}

	public void removeTray()
	{
		// Showing the shell is queued on the SWT thread, so any thread may call this. The icon is
		// removed right away on the calling thread.
		getInstance().display.asyncExec(new Runnable()
		{
			public void run()
			{
				getInstance().shell.setVisible(true);
				getInstance().shell.setMinimized(false);
				getInstance().shell.setFocus();
			}
		});
		if (SystemTray.isSupported() && trayIcon != null)
		{
			SystemTray tray = SystemTray.getSystemTray();
			tray.remove(trayIcon);
			trayIcon = null;
		}
	}

	
	@Override
	public void keyPressed(KeyEvent e) {
		if( e.getSource() == txt_msg )
		{
			// Shows the characters left out of 140. For example, 100 typed gives "(あと40文字)".
			shell.setText(title + " (あと" + (140 - txt_msg.getText().length()) + "文字)");
			if(e.keyCode == SWT.LF || e.keyCode == SWT.CR )
			{
				String msg = txt_msg.getText();
				
				// Enter on an empty field posts nothing. It toggles the height between 400 and 50.
				if( msg == null || msg.equals("") )
				{
					if( wnd_h == 400 )
						wnd_h = 50;
					else
						wnd_h = 400;
					
					shell.setSize(wnd_w + 10, wnd_h);
					
					return;
				}
				else
				{
					twt.api_post(msg);
					txt_msg.setText("");
					shell.setText(title + " (あと" + (140 - txt_msg.getText().length()) + "文字)");
					// The config is reread on every post. AUTO_ICON "true" hides to the tray after
					// posting.
					java.util.Properties prop = new java.util.Properties();

					/* ----- 設定読み込み[ここから] ----- */
					try {
						java.io.FileInputStream conf = new java.io.FileInputStream("conf/jstwt.conf");
						prop.load(conf);
						conf.close();
						String auto = prop.getProperty("AUTO_ICON");
						if( auto != null && auto.equals("true") )
							createTray();
					} catch (Exception ee) {		
						ee.printStackTrace();
					}	
				}
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * lim is the remaining life as a fraction of life_thresh. Above 0.9 it is rescaled to 0..1: at
	 * 0.95 it becomes 0.5, giving (127, 191, 0).
	 */
	public Color mkColor( TweetObj obj )
	{		
		double lim = (double)(obj.life_limit - System.currentTimeMillis()) / boid.life_thresh;
				
		if( lim > 0.9 )
		{
			lim = lim*10-9;
			return new Color(display, (int)(lim * 255.0), (int)(lim * 128)+127, 0	);
		}

		// Doubled and capped at 1. At 0.25 it becomes 0.5, giving (127, 64, 0). Anything from 0.5
		// to 0.9 gives (0, 128, 0).
		lim = Math.min(1, lim*2);
		
		// Expired objects fade out. Doubled lim -0.1 gives red 5, and anything at or below -0.2 is
		// black.
		if( lim < 0 )
			return new Color(display, (int)(Math.max(0, lim+0.2)/5 * 255), 0, 0 );
		
		return new Color(display, (int)((1-lim) * 255.0), (int)(lim * 128), 0 );
	}
	
	public void draw() {
        int width = canvas.getSize().x;
        int height = canvas.getSize().y;
        GC gc = new GC(canvas);
        gc.setBackground(new Color(display, 0, 16, 32));
        gc.fillRectangle(0, 0, width, height);

        gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_GREEN));
        gc.setBackground(new Color(display, 0, 16, 32));
        // twt_per_min is scaled by 10 to match the per-10-minute label.
        gc.drawText((int)(boid.twt_per_min()*10)+"[twt/10min] "+boid.objs.size()+"[fishes]", 2, 2);

        // Twelve outline points as x,y pairs, pointing toward +x: nose at (6,0), half-width 2.5,
        // tail fins at x = -8.
        int [] xy = new int [24];
        double []dxy = new double [24];
        
        dxy[0]=-6;
        dxy[2]=-3;
        dxy[4]=0;
        dxy[6]=3;
        dxy[8]=6;
        dxy[10]=3;
        dxy[12]=0;
        dxy[14]=-3;
        dxy[16]=-6;
        dxy[18]=-8;
        dxy[20]=-8;
        dxy[22]=-6;
        dxy[1]=0;
        dxy[3]=2;
        dxy[5]=2.5;
        dxy[7]=2;
        dxy[9]=0;
        dxy[11]=-2;
        dxy[13]=-2.5;
        dxy[15]=-2;
        dxy[17]=0;
        dxy[19]=2;
        dxy[21]=-2;
        dxy[23]=0;
        
        if( boid.obj_select != null )
        {
        	int tx = (int)(boid.obj_select.x) * TweetingBoid.xN;
        	int ty = (int)(boid.obj_select.y) * TweetingBoid.xN;
        	
        	gc.setForeground(display.getSystemColor(SWT.COLOR_YELLOW));
        	gc.drawOval((int)(boid.obj_select.x) * TweetingBoid.xN - 4, (int)(boid.obj_select.y) * TweetingBoid.xN - 4, 9, 9);
        	gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
        	// Keeps the label inside the canvas. max is applied last, so on a very small canvas
        	// the 5 px margin wins.
        	tx = Math.min(tx,  width - 200);
        	ty = Math.min(ty,  height - 50);
        	tx = Math.max(tx, 5);
        	ty = Math.max(ty, 5);
        	if( disp )
        		gc.setForeground(display.getSystemColor(SWT.COLOR_GREEN));
        	else
        		gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_GREEN));
        	gc.setBackground(new Color(display, 0, 16, 32));
        	gc.drawText(boid.obj_select.screen_name, tx, ty);
        	ty += 14;
			String subtext = boid.obj_select.text;
			String rest = boid.obj_select.text;
			// Wraps the text into 30-character lines, 14 px apart. A 70-character text draws 30,
			// 30 and 10 characters.
			while( rest.length() > 30 )
			{
				subtext = rest.substring(0, 30);
				rest = rest.substring(30);
				gc.drawText(subtext, tx, ty);
				ty += 14;
			}
        	gc.drawText(rest, tx, ty);
        }

        for (TweetObj obj : boid.objs)
        {
            gc.setBackground(mkColor(obj));
            
            int x = (int)(obj.x) * TweetingBoid.xN;
            int y = (int)(obj.y) * TweetingBoid.xN;
            
            // Heading comes from the last move. With no move atan2 gives 0 and the fish faces
            // right.
            double rad = Math.atan2((obj.y - obj.py), (obj.x - obj.px));
            // Size grows 10% per count, capped at double from count 10 on.
            double s = Math.sin(rad) * Math.min(2.0, 1.0 + obj.count * 0.1);
            double c = Math.cos(rad) * Math.min(2.0, 1.0 + obj.count * 0.1);
            
            // rotate the fish outline into the direction of movement
            for( int i = 0; i < xy.length / 2; i++ )
	            {
            	xy[i*2] = (int)(dxy[i*2] * c - dxy[i*2+1] * s) + x;
            	xy[i*2+1] = (int)(dxy[i*2] * s + dxy[i*2+1] * c) + y;
            }
            
            gc.fillPolygon(xy);

        }
        
        if (boid.hate_limit > System.currentTimeMillis() )
        {
	        	// The radius grows to 100 px over the final 3000 ms before hate_limit. With 1500
	        	// ms left, sz is 50.
	        	int sz = (int) ( (1.0 - ( boid.hate_limit - System.currentTimeMillis() ) / 3000.0 ) * 100);
	        	gc.setForeground(display.getSystemColor(SWT.COLOR_BLUE));
	        	gc.drawOval(boid.hate_x - sz, boid.hate_y - sz, sz*2, sz*2);
        }
        gc.dispose();

	}
}
