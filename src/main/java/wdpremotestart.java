/*
 * A MIDlet that remote-controls a model railway control server over a plain TCP socket: it shows a
 * splash screen, then a connect form for host, port and one of four solenoid or track-plan modes,
 * then a main form with three tabs. The tabs drive one locomotive, switch solenoid articles or a
 * track plan, and page through RMK contact modules. Settings live in one RMS record that is
 * written on every close and read when the connect form is built. Each request is a "[Command
 * ...]" string written by sendMessage, and an EchoThread cuts each "[Type Identifier Data]"
 * message out of the socket stream and hands it to ProcessMessage, which updates the shared lists,
 * plan and widgets. Loading runs as a chain in which each server reply triggers the next request,
 * and a Timer repaints the plan at most every 300 ms when updates have flagged it.
 */
import com.sun.lwuit.Button;
import com.sun.lwuit.ButtonGroup;
import com.sun.lwuit.CheckBox;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.RadioButton;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.list.DefaultListCellRenderer;
import com.sun.lwuit.list.DefaultListModel;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.plaf.Style;
import com.sun.lwuit.plaf.UIManager;
import com.sun.lwuit.util.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;


/**
 * The MIDlet is itself the ActionListener for every button, command and form registered below.
 * actionPerformed tells them apart only by comparing the event source with the stored fields, so
 * every component that must react has to be kept in a field and added to that chain.
 */
public class wdpremotestart extends MIDlet implements ActionListener {

    /**
     * SymbolCount counts GbSymbolTilePart messages received, and SymbolTotalCount holds the total
     * announced by GbSymbolTileStart. Together they give the loading percentage shown in the
     * overlay.
     */
    int SymbolCount = 0;
    int SymbolTotalCount = 0;
    /**
     * MaEnabled, PlanEnabled and PlanMode together encode the four connect-form modes: false/false
     * means no solenoids, true/false the solenoid list, true/true/0 the plan drawn from one symbol
     * image, and true/true/1 the plan drawn from individual symbol tiles.
     */
    boolean MaEnabled = true;

    /**
     * The socket, its two streams and the reader thread are set together when Connect is pressed
     * and set back to null together by closeConnection.
     */
    DataInputStream in = null;
    EchoThread et = null;
    SocketConnection client = null;
    DataOutputStream out = null;
    Button connect = null;
    TextField txtip = null;
    TextField txtport = null;
    Container lokCont = null;
    Container maCont = null;
    Container rmCont = null;
    RMKView RMKs = null;
    MaButton MaSwitch = null;
    KeyBOnItemSelectedListener KeyBSelectedListener = null;
    Label myStartUp = null;
    Label ip = null;
    Label port = null;
    RadioButton Mode1 = null;
    RadioButton Mode2 = null;
    RadioButton Mode3 = null;
    RadioButton Mode4 = null;
    CustomForm connectform = null;
    Command settingCommand = null;
    Command settingEnd = null;
    Command automaticStart = null;
    Command automaticStop = null;
    Command exitCommand = null;
    Command suchCommand = null;
    CustomForm mainform = null;
    Dialog settingsForm = null;
    Dialog suchForm = null;
    Dialog routeForm = null;
    myimage StopGo = null;
    public Resources r = null;
    /**
     * StopGoState is true after the server reported "Go". The StopGo button and key code -10 send
     * Stop while it is true and Go otherwise, and only the server's reply changes the flag and the
     * icon.
     */
    boolean StopGoState = false;
    /**
     * License acceptance is persisted in the record store. While it is false, nextForm shows the
     * EULA dialog.
     */
    boolean license = false;
    /**
     * FuncIconsLoaded is set once the FuncIcons stream has been decoded, so a later Connect
     * message does not request the icons again.
     */
    boolean FuncIconsLoaded = false;
    /**
     * LokList holds Lokomotive objects in LokSort order. KeyBList holds Magnetartikel objects and
     * backs KeyBListModel. RouteList is rebuilt for each RouteList message, and ProfilList keeps
     * the four fixed profile names offered in the route dialog.
     */
    Vector LokList = new Vector();
    Vector KeyBList = new Vector();
    Vector RouteList = new Vector();
    Vector ProfilList = new Vector();
    ScrollList keybListView = null;
    Image butdown = null;
    Image MAs = null;
    myLokAuswahl LokAuswahl = null;
    Lokomotive CurrentLoco = null;
    boolean BeschreibungenLoaded = false;
    tachoview tacho = null;
    myindicator HIndicatorSoll = null;
    myindicator HIndicatorIst = null;
    myimage Richtung = null;
    trackbar Tracker = null;
    myimage Halt = null;
    /**
     * There are 34 function button slots, 0 to 33, and every loop below uses "<= 33". Slots 0 and
     * 33 sit under the speedometer, and slots 1 to 32 form the two side columns.
     */
    lokfunktion[] LokF = {null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null};
    Image FuncIcons = null;
    public Image[] GbIcons = null;
    public Image GBSymbole = null;
    /**
     * LastID is the ID of the most recently selected loco. It is persisted and passed to SetID
     * after every resort, so the same loco stays selected.
     */
    int LastID = 0;
    /**
     * CurrentTab is 0 for the loco tab, 1 for the solenoid list or plan, and 2 for the RMK
     * modules. getMainScreen sets it to -1 just before setCont(0), so the first switch is always
     * seen as a change.
     */
    int CurrentTab = 0;
    /**
     * SortMethod 0 sorts solenoid articles by getSort2 and 1 sorts them by getSort1, as CompareMAs
     * shows.
     */
    int SortMethod = 0;
    /**
     * LokSort 0 to 3 selects the key in CompareLoks: ID, Beschreibung, Name, then DNr for any
     * other value.
     */
    int LokSort = 0;
    boolean vibraOn = false;
    DefaultListModel KeyBListModel = null;
    myimage Exit = null;
    myimage ExitMain = null;
    myimage LokCmd = null;
    myimage MaCmd = null;
    myimage RMKCmd = null;
    boolean LandScape = false;
    myimage RMKVor = null;
    myimage RMKRueck = null;
    /**
     * writeRecord deletes and recreates this store before adding, so the settings record is always
     * record 1, which is the one readRecord fetches.
     */
    private RecordStore rs = null;
    static final String REC_STORE = "WDPRemote";
    /**
     * SuchErgebnis is the index of the current search hit, or -1 for none. On tab 2 it holds a
     * contact number from 1 to 1984 instead.
     */
    int SuchErgebnis = -1;
    /**
     * Zoom is sent with both symbol requests and given to myPlan.setGr, so the symbols and the
     * plan geometry use the same value.
     */
    int Zoom = 16;
    public int PlanMode = 0;
    boolean PlanEnabled = true;
    int PlanSpalten = -1;
    int PlanZeilen = -1;
    boolean firstRunGplan = true;
    /**
     * tempSymbole collects the decoded symbol image in PlanMode 0. tempSymboleOffset is the next
     * write position, and -1 means no transfer is running or the buffer is full.
     */
    byte[] tempSymbole;
    int tempSymboleOffset = -1;
    /**
     * Plan is indexed [column][row] and has PlanSpalten+1 by PlanZeilen+1 cells, because the
     * server sends the highest indices rather than counts.
     */
    public PlanElement[][] Plan = null;
    GPlanView myPlan = null;
    myZoomSlider myZoom = null;

    /**
     * These hold the zoom and offsets read from the record store. They are applied only once, at
     * the first GPlanEnd after start-up.
     */
    float startZoom = 1;
    float startOffsetX = 0;
    float startOffsetY = 0;

    /**
     * The reader thread sets screenUpdate on plan changes, and MyTimerTask clears it after a
     * repaint. Many updates inside one 300 ms period therefore cost a single repaint.
     */
    boolean screenUpdate = false;
    private boolean timersRunning;
    private Timer timer;
    private MyTimerTask timerTaskOne;
    /**
     * LocStartZiel is the loco ID whose direction the route dialog shows. LocStartZielRichtung
     * holds "f" or "r", the value the dialog's direction button sends next, which is the opposite
     * of the loco's current direction.
     */
    int LocStartZiel = 0;
    String LocStartZielRichtung = "f";
    /**
     * RouteRichtung is the direction button of the open route dialog, or null when none is open.
     * LokState messages update its icon only while it is set.
     */
    Button RouteRichtung = null;
    /**
     * AutomatikState 1 adds the start-automatic command to the menu and 2 adds the stop command.
     * Any other value, including the 0 set before asking the server, adds neither.
     */
    int AutomatikState = 0;

    // Repaints the track plan periodically when updates have arrived.
    private static class MyTimerTask extends TimerTask {

        /**
         * The outer instance is passed in explicitly because the class is static; its run method
         * reads and clears the owner's screenUpdate flag.
         */
        private final wdpremotestart owner;

        public MyTimerTask(wdpremotestart owner) {
            this.owner = owner;
        }

        /**
         * Runs on the Timer thread every 300 ms. The flag is cleared only after a repaint was
         * requested, so periods without updates cost nothing.
         */
        public void run() {
            if (owner.screenUpdate) {
                owner.myPlan.repaint();
                owner.screenUpdate = false;
            }
        }
    }

    public int getCurrentTab() {
        return CurrentTab;
    }

    /**
     * Opens the store and creates it if it does not exist. Any failure is swallowed and leaves rs
     * unchanged, so the following addRecord or getRecord throws and is caught there.
     */
    public void openRecStore() {
        try {
            rs = RecordStore.openRecordStore(REC_STORE, true);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * The first call needs mainform (built by getMainScreen) and adds a half-transparent black
     * overlay label the size of the form. Later calls only change its text. Handlers that finish a
     * loading step remove the label and set myStartUp to null, so the next call builds a fresh
     * one.
     */
    public void setMessage(String s) {
        if (myStartUp != null) {
            myStartUp.setText(s);
        } else {
            myStartUp = new Label();
            myStartUp.getUnselectedStyle().setBgTransparency(128);
            myStartUp.getUnselectedStyle().setBgColor(0x000000);
            myStartUp.getUnselectedStyle().setFgColor(0xFFFFFF);
            mainform.addComponent(myStartUp);
            myStartUp.setText(s);
            myStartUp.setAlignment(Label.CENTER);
            myStartUp.setX(0);
            myStartUp.setY(0);
            myStartUp.setPreferredH(mainform.getHeight());
            myStartUp.setPreferredW(mainform.getWidth());
        }
    }

    /**
     * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3 and 2.49 gives 2. The result passes
     * through an int cast before it is widened to long.
     */
    public long round(double d) {
        if (d == 0.0) {
            return 0;
        }

        if (d >= 0.0) {
            return ((int) (d + 0.5));
        } else {
            return ((int) (d - 0.5));
        }
    }

    /**
     * Errors, including a null rs after a failed open, are ignored so that writeRecord and
     * readRecord always reach their end.
     */
    public void closeRecStore() {
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * listRecordStores returns null when the suite owns no stores at all. Deleting a store that
     * does not exist throws, and that is ignored.
     */
    public void deleteRecStore() {
        if (RecordStore.listRecordStores() != null) {
            try {
                RecordStore.deleteRecordStore(REC_STORE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The write order below is the record format, and readRecord must read the same fields in the
     * same order. Deleting the store first makes the new record get ID 1 again.
     */
    public void writeRecord() {
        deleteRecStore();
        openRecStore();

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        try {
            dout.writeUTF(txtip.getText());
            dout.writeUTF(txtport.getText());
            dout.writeInt(LastID);
            dout.writeBoolean(MaEnabled);
            dout.writeInt(CurrentTab);
            dout.writeInt(SortMethod);
            dout.writeInt(LokSort);
            dout.writeBoolean(vibraOn);
            dout.writeBoolean(license);
            // myPlan exists only in the two plan modes. The zeros in the else branch keep the
            // layout fixed, so readRecord always finds three floats at this point.
            if (myPlan != null && PlanEnabled) {
                dout.writeFloat(myPlan.getZoom());
                // Offsets are stored per unit of zoom: an x offset of 300 at zoom 2 is written as
                // 150.
                dout.writeFloat(myPlan.getxOffset() / myPlan.getZoom());
                dout.writeFloat(myPlan.getyOffset() / myPlan.getZoom());
            } else {
                dout.writeFloat(0);
                dout.writeFloat(0);
                dout.writeFloat(0);
            }
            dout.writeBoolean(PlanEnabled);
            dout.writeInt(PlanMode);
            dout.close();
            byte[] data = bout.toByteArray();
            rs.addRecord(data, 0, data.length);

        } catch (RecordStoreException e) {
            e.toString();
        } catch (IOException ex) {
        }

        closeRecStore();
    }

    /**
     * Must run after txtip and txtport exist. On a first run there is no record, getRecord throws,
     * and every field keeps its default. A record that ends early leaves the fields read so far
     * changed and the rest at their defaults.
     */
    public void readRecord() {
        openRecStore();
        try {
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(bin);
            txtip.setText(din.readUTF());
            txtport.setText(din.readUTF());
            LastID = din.readInt();
            MaEnabled = din.readBoolean();
            CurrentTab = din.readInt();
            SortMethod = din.readInt();
            LokSort = din.readInt();
            vibraOn = din.readBoolean();
            license = din.readBoolean();
            startZoom = din.readFloat();
            startOffsetX = din.readFloat();
            startOffsetY = din.readFloat();
            PlanEnabled = din.readBoolean();
            PlanMode = din.readInt();

            din.close();

        } catch (RecordStoreException e) {
            e.toString();
        } catch (IOException ex) {
        } catch (Exception ee) {
        }
        closeRecStore();
    }
    private Form frmSplash;
    private Label logo;

    /**
     * Called either by a tap on the splash form or by the logo's animate after three seconds.
     * Deregistering the logo stops further animate calls before the connect form is built.
     */
    final void EndSplash() {
        frmSplash.deregisterAnimated(logo);
        nextForm();
    }

    /**
     * Builds the splash form lazily, once. startApp uses a non-null frmSplash as the sign that the
     * app is being resumed.
     */
    public Form getFormSplash() {
        if (frmSplash == null) {
            frmSplash = new Form() {

                public void pointerPressed(int x, int y) {
                    EndSplash();
                }
            };
            frmSplash.setScrollable(false);

            try {
                Image splashImg = null;
                Image splashImg2 = null;

                logo = new Label() {

                    // shown is captured when the label is constructed, so the three seconds count
                    // from the splash's creation.
                    long shown = System.currentTimeMillis();

                    // The splash ends by itself once it has been shown for three seconds.
                    public boolean animate() {
                        if (System.currentTimeMillis() - shown > 3000) {
                            EndSplash();
                        }
                        return false;
                    }
                };

                // In portrait the image is scaled to the display width. In landscape it is scaled
                // to nine tenths of the display height, so it fits in either orientation.
                if (Display.getInstance().getDisplayWidth() < Display.getInstance().getDisplayHeight()) {
                    splashImg = r.getImage("splash").scaledWidth(Display.getInstance().getDisplayWidth());
                } else {
                    splashImg = r.getImage("splash").scaledHeight(Display.getInstance().getDisplayHeight() * 9 / 10);
                }
                // The scaled image is copied into a new mutable image so that text can be drawn
                // over it. The centred logo then shows picture and text together.
                splashImg2 = Image.createImage(splashImg.getWidth(), splashImg.getHeight());
                Font f = Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                Graphics g = splashImg2.getGraphics();
                g.setFont(f);

                g.setColor(0xffffff);
                g.drawImage(splashImg, 0, 0);

                // c accumulates font heights from the bottom edge. The version line sits one
                // medium font height above the bottom, and each string is centred with x = width/2
                // - textWidth/2.
                int c = f.getHeight();
                g.drawString("Java Version " + this.getAppProperty("MIDlet-Version"), splashImg.getWidth() / 2 - f.stringWidth("Java Version " + this.getAppProperty("MIDlet-Version")) / 2, splashImg.getHeight() - c);

                g.setAntiAliasedText(true);
                f = Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE);
                g.setFont(f);
                // Adding the large font's height places the title line directly above the version
                // line.
                c += f.getHeight();
                g.drawString("Win-Digipet Mobile", splashImg.getWidth() / 2 - f.stringWidth("Win-Digipet Mobile") / 2, splashImg.getHeight() - c);

                logo.setIcon(splashImg2);

                // The CoordinateLayout is sized to the display, so the setX/setY values below are
                // absolute pixel positions that centre the logo.
                frmSplash.setLayout(new CoordinateLayout(Display.getInstance().getDisplayWidth(), Display.getInstance().getDisplayHeight()));

                logo.setX(Display.getInstance().getDisplayWidth() / 2 - logo.getPreferredW() / 2);
                logo.setY(Display.getInstance().getDisplayHeight() / 2 - logo.getPreferredH() / 2);

                frmSplash.addComponent(logo);

                // Registering the label makes LWUIT call animate every frame. animate returns
                // false, so it only watches the clock and never asks for a repaint.
                frmSplash.registerAnimated(logo);

            } catch (Exception e) {
                System.out.println("error in getFormSplash(): "
                        + e.getMessage());
            }
        }
        return frmSplash;
    }

    public void startApp() {
        // A resume after pauseApp (an incoming call, say) goes on where the app was.
        if (frmSplash != null) {
            return;
        }
        // Display.init must come before any other LWUIT call, and the resource file must be open
        // before the theme and localization bundles are read from it.
        Display.init(this);
        try {
            r = Resources.open("/hinter.res");
        } catch (IOException ex) {
            errorMessage(ex.toString());
        }
        // The profile names are offered in the route dialog, and the selected position (0 to 3) is
        // what SwitchRoute sends.
        ProfilList.addElement("Profil 1");
        ProfilList.addElement("Profil 2");
        ProfilList.addElement("Profil 3");
        ProfilList.addElement("Standard");
        UIManager.getInstance().setThemeProps(r.getTheme("myTheme"));
        String locale = java.lang.System.getProperty("microedition.locale");
        // A locale starting with "de" picks the German bundle, and any other locale gets English.
        if (locale.startsWith("de")) {
            UIManager.getInstance().setResourceBundle(r.getL10N("Localization (L10N) 1", "de"));
        } else {
            UIManager.getInstance().setResourceBundle(r.getL10N("Localization (L10N) 1", "en"));
        }

        getFormSplash().show();
    }

    /**
     * Builds the connect form and loads the stored settings. readRecord runs after the text fields
     * have their defaults, so stored values replace them. The radio selection is then derived from
     * the restored mode flags, and the EULA dialog appears last while license is false.
     */
    public void nextForm() {
        TextField.setT9Text(UIManager.getInstance().localize("T9", "T9"));
        TextField.setClearText(UIManager.getInstance().localize("clear", "Clear"));
        connectform = new CustomForm();
        connectform.setTitle("Win-Digipet Mobile");
        Style con = connectform.getStyle();
        con.setBgImage(r.getImage("hinter"));
        Exit = new myimage();
        Exit.getStyle().setBgImage(r.getImage("Exit"));
        Exit.addActionListener(this);
        txtip = new TextField();
        txtip.setText("192.168.56.1");
        txtip.setConstraint(TextArea.URL);
        ip = new Label(UIManager.getInstance().localize("ipaddr", "Win-Digipet IP address:"));
        ip.setAlignment(Label.CENTER);
        txtport = new TextField();
        txtport.setText("15209");
        txtport.setConstraint(TextField.NUMERIC);

        port = new Label("Win-Digipet Port:");
        port.setAlignment(Label.CENTER);
        connect = new Button(UIManager.getInstance().localize("connect", "Connect"));
        connectform.addComponent(ip);
        connectform.addComponent(txtip);
        connectform.addComponent(port);
        connectform.addComponent(txtport);
        connectform.addComponent(connect);
        connectform.addComponent(Exit);

        txtip.getUnselectedStyle().setFgColor(0xFFFFFF);
        txtport.getUnselectedStyle().setFgColor(0xFFFFFF);
        connect.getUnselectedStyle().setFgColor(0xFFFFFF);
        connectform.setCommandListener(this);
        exitCommand = new Command(UIManager.getInstance().localize("end", "Quit"));
        connectform.addCommand(new Command(""));
        connectform.addCommand(exitCommand);

        txtport.setInputMode("123");
        readRecord();
        ButtonGroup g1 = new ButtonGroup();
        Mode1 = new RadioButton(UIManager.getInstance().localize("mamode1", "No solenoids"));
        Mode2 = new RadioButton(UIManager.getInstance().localize("mamode2", "Solenoid dev. list"));
        Mode3 = new RadioButton(UIManager.getInstance().localize("mamode3", "Track plan mode 1"));
        Mode4 = new RadioButton(UIManager.getInstance().localize("mamode4", "Track plan mode 2"));
        // The else branch covers MaEnabled false with PlanEnabled true. The radio listeners below
        // never produce that combination, but a stored record could.
        if ((MaEnabled == false) && (PlanEnabled == false)) {
            Mode1.setSelected(true);
        } else if ((MaEnabled == true) && (PlanEnabled == false)) {
            Mode2.setSelected(true);
        } else if ((MaEnabled == true) && (PlanEnabled == true) && (PlanMode == 0)) {
            Mode3.setSelected(true);
        } else if ((MaEnabled == true) && (PlanEnabled == true) && (PlanMode == 1)) {
            Mode4.setSelected(true);
        } else {
            Mode1.setSelected(true);
        }

        // Each listener sets all three mode flags, so after any click the flags match exactly one
        // of the four modes. getMainScreen reads them when Connect is pressed.
        Mode1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                MaEnabled = false;
                PlanEnabled = false;
                PlanMode = 0;
            }
        });
        Mode2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                MaEnabled = true;
                PlanEnabled = false;
                PlanMode = 0;
            }
        });
        Mode3.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                MaEnabled = true;
                PlanEnabled = true;
                PlanMode = 0;
            }
        });
        Mode4.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                MaEnabled = true;
                PlanEnabled = true;
                PlanMode = 1;
            }
        });

        g1.add(Mode1);
        g1.add(Mode2);
        g1.add(Mode3);
        g1.add(Mode4);

        // Layout runs once before the form is shown and again after the radio buttons are added,
        // so that all components, including the radio buttons, are positioned when it runs with
        // them in the form.
        SetScreenConnect();
        connectform.show();
        connectform.addActionListener(this);
        connectform.addComponent(Mode1);
        connectform.addComponent(Mode2);
        connectform.addComponent(Mode3);
        connectform.addComponent(Mode4);
        SetScreenConnect();
        connect.addActionListener(this);
        // The EULA resource is read byte by byte and each byte is appended as one char. Rejecting
        // ends the MIDlet at once. Accepting only sets the flag, which reaches the record store on
        // the next writeRecord in closeConnection.
        if (license == false) {
            InputStream iEula = r.getData("EULA");
            StringBuffer sb = new StringBuffer();
            int i = 0;
            try {
                while ((i = iEula.read()) > -1) {
                    sb.append((char) i);
                }

                String msg = sb.toString();
                boolean b = Dialog.show(UIManager.getInstance().localize("license", "License agreement"), msg, UIManager.getInstance().localize("accept", "Accept"), UIManager.getInstance().localize("reject", "Reject"));
                if (b == false) {
                    notifyDestroyed();
                } else {
                    license = true;
                }

            } catch (IOException ex) {
            }

        }
    }

    /**
     * Runs each time Connect is pressed. It builds mainform with lokCont, maCont and rmCont, which
     * setCont swaps in and out. The mode flags at this moment decide whether maCont exists and
     * whether it holds the plan or the solenoid list, and later handlers test the same flags
     * before touching those widgets.
     */
    private void getMainScreen() {
        mainform = new CustomForm();
        DefaultListCellRenderer dlr = new DefaultListCellRenderer();
        dlr.getUnselectedStyle().setFgColor(0xFFFFFF);
        dlr.getSelectedStyle().setFgColor(0xFFFFFF);
        dlr.getSelectedStyle().setBgTransparency(0xFF);
        dlr.getSelectedStyle().setBackgroundType(Style.BACKGROUND_GRADIENT_LINEAR_VERTICAL);
        dlr.getSelectedStyle().setBackgroundGradientStartColor(0xFF0000);
        dlr.getSelectedStyle().setBackgroundGradientEndColor(0xCC0000);
        dlr.setShowNumbers(false);
        mainform.setMenuCellRenderer(dlr);
        mainform.setParent(this);
        lokCont = new Container();
        rmCont = new Container();
        Style con = mainform.getStyle();
        con.setBgImage(r.getImage("hinter"));
        ExitMain = new myimage();
        ExitMain.getStyle().setBgImage(r.getImage("Exit"));
        ExitMain.addActionListener(this);
        RMKVor = new myimage();
        RMKVor.getStyle().setBgImage(r.getImage("RMKVor"));
        RMKVor.addActionListener(this);
        RMKRueck = new myimage();
        RMKRueck.getStyle().setBgImage(r.getImage("RMKRueck"));
        RMKRueck.addActionListener(this);
        LokCmd = new myimage();
        LokCmd.getStyle().setBgImage(r.getImage("Lok"));
        LokCmd.addActionListener(this);
        RMKCmd = new myimage();
        RMKCmd.getStyle().setBgImage(r.getImage("RMK"));
        RMKCmd.addActionListener(this);
        StopGo = new myimage();
        StopGo.getStyle().setBgImage(r.getImage("Go"));
        StopGo.addActionListener(this);
        LokAuswahl = new myLokAuswahl(this);
        LokAuswahl.getStyle().setBackgroundType(Style.BACKGROUND_GRADIENT_LINEAR_VERTICAL);
        LokAuswahl.getStyle().setBackgroundGradientStartColor(0x8D8C8B);
        LokAuswahl.getStyle().setBackgroundGradientEndColor(0x2B2623);
        LokAuswahl.getStyle().setFgColor(0xFFFFFF);
        suchCommand = new Command(UIManager.getInstance().localize("search", "Search"));
        settingCommand = new Command(UIManager.getInstance().localize("settings", "Settings"));
        automaticStart = new Command(UIManager.getInstance().localize("automaticstart", "Start automatic"));
        automaticStop = new Command(UIManager.getInstance().localize("automaticstop", "Stop automatic"));
        mainform.addCommandListener(this);
        setMenu();
        LokAuswahl.setLokList(LokList);

        tacho = new tachoview(this);
        tacho.getStyle().setBgImage(r.getImage("Tacho"));
        tacho.getSelectedStyle().setBgImage(r.getImage("Tacho"));

        HIndicatorSoll = new myindicator(this);
        HIndicatorIst = new myindicator(this);
        HIndicatorSoll.getStyle().setBgImage(r.getImage("Indicator"));
        HIndicatorIst.getStyle().setBgImage(r.getImage("Indicator"));
        Richtung = new myimage();
        Richtung.getStyle().setBgImage(r.getImage("Richt"));
        Richtung.addActionListener(this);

        Halt = new myimage();
        Halt.getStyle().setBgImage(r.getImage("Halt"));
        Halt.addActionListener(this);
        Tracker = new trackbar(r, this);
        butdown = r.getImage("ButUp");
        MAs = r.getImage("MAs");
        // Creates all 34 function buttons with their slot as the initial index.
        // LokselectionChanged hides them, and the LokInfo reply shows only those the current loco
        // uses and reassigns their indices.
        for (int i = 0; i <= 33; i++) {
            LokF[i] = new lokfunktion(this, false);
            lokCont.addComponent(LokF[i]);
            LokF[i].SetIndex(i);
        }
        mainform.addComponent(LokCmd);
        mainform.addComponent(RMKCmd);
        mainform.addComponent(StopGo);
        mainform.addComponent(ExitMain);
        lokCont.addComponent(LokAuswahl);
        lokCont.addComponent(tacho);
        lokCont.addComponent(HIndicatorSoll);
        lokCont.addComponent(HIndicatorIst);
        lokCont.addComponent(Richtung);
        lokCont.addComponent(Halt);
        lokCont.addComponent(Tracker);
        RMKs = new RMKView(this);
        rmCont.addComponent(RMKs);
        rmCont.addComponent(RMKVor);
        rmCont.addComponent(RMKRueck);

        if (MaEnabled) {
            maCont = new Container();
            MaCmd = new myimage();
            MaCmd.getStyle().setBgImage(r.getImage("MaH"));
            MaCmd.addActionListener(this);
            if (PlanEnabled == true) {
                mainform.addComponent(MaCmd);
                myPlan = new GPlanView(this, r);
                myZoom = new myZoomSlider(this, myPlan);
                myPlan.setmyZoom(myZoom);
                maCont.addComponent(myPlan);
                maCont.addComponent(myZoom);
                myZoom.getStyle().setBackgroundType(Style.BACKGROUND_GRADIENT_LINEAR_VERTICAL);
                myZoom.getStyle().setBackgroundGradientStartColor(0x8D8C8B);
                myZoom.getStyle().setBackgroundGradientEndColor(0x2B2623);
                if (this.PlanMode == 1) {
                    // Tile mode keeps 8000 slots for symbol tiles, filled by tile number in
                    // GbSymbolTilePart. Numbers outside 0 to 7999 are ignored there.
                    GbIcons = new Image[8000];
                    for (int i = 0; i < 8000; i++) {
                        GbIcons[i] = null;
                    }
                    System.gc();
                }
            } else {
                KeyBListModel = new DefaultListModel(KeyBList);
                KeyBListModel.addDataChangedListener(new DataChangedListener() {

                    // The list repaints on model changes only while tab 1 is showing, because
                    // otherwise maCont is not in the form.
                    public void dataChanged(int type, int index) {
                        if (keybListView != null) {
                            if (CurrentTab == 1) {
                                keybListView.repaint();
                            }
                        }
                    }
                });

                keybListView = new ScrollList(KeyBListModel);
                keybListView.setListCellRenderer(new KeyBRenderer(Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), this));
                mainform.addComponent(MaCmd);
                MaSwitch = new MaButton();
                MaSwitch.setParent(this);
                maCont.addComponent(MaSwitch);
                maCont.addComponent(keybListView);
                MaSwitch.setAlignment(Component.CENTER);
                KeyBSelectedListener = new KeyBOnItemSelectedListener();
                keybListView.addSelectionListener(KeyBSelectedListener);
            }

        }
        SetScreenMain();
        mainform.addActionListener(this);
        SetScreenMain();

        // CurrentTab may hold the value read from the record. Setting it to -1 makes setCont(0)
        // see a change, so lokCont is added and tab 0 always comes first.
        CurrentTab = -1;
        setCont(0);

    }

    /**
     * Removes the loading overlay, shows a modal dialog, then closes the connection (which also
     * writes the settings) and ends the MIDlet. EchoThread calls it as well, so a read error ends
     * the application.
     */
    private void errorMessage(String msg) {
        if (myStartUp != null) {
            mainform.removeComponent(myStartUp);
            myStartUp = null;
            mainform.repaint();

        }
        Dialog.show(UIManager.getInstance().localize("error", "Error"), msg, "OK", "");
        closeConnection();
        notifyDestroyed();
    }

    /**
     * One renderer instance serves every row. getListCellRendererComponent fills the labels and
     * the MaButton with the row's article and returns itself, and the focus label paints the red
     * gradient behind the selected row.
     */
    static class KeyBRenderer extends Container implements ListCellRenderer {

        private Label name;
        private Label adresse;
        private MaButton pic;
        private Label focus;

        public KeyBRenderer(Font f, wdpremotestart parent) {
            name = new Label("");
            adresse = new Label("");
            pic = new MaButton();
            focus = new Label("");
            setLayout(new BorderLayout());
            addComponent(BorderLayout.EAST, pic);
            Container cnt = new Container(new BoxLayout(BoxLayout.Y_AXIS));
            name.getStyle().setFont(f);
            adresse.getStyle().setFont(f);
            pic.setParent(parent);

            cnt.addComponent(name);
            cnt.addComponent(adresse);
            addComponent(BorderLayout.CENTER, cnt);
            focus.getStyle().setBgTransparency(0xFF);
            focus.getStyle().setBackgroundType(Style.BACKGROUND_GRADIENT_LINEAR_VERTICAL);
            focus.getStyle().setBackgroundGradientStartColor(0xFF0000);
            focus.getStyle().setBackgroundGradientEndColor(0xCC0000);
        }

        public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {
            Magnetartikel ma = (Magnetartikel) value;
            name.setText(ma.getZeile1());
            adresse.setText(ma.getZeile2());
            pic.setMA(ma);
            pic.setIcon(ma.img);

            return this;
        }

        public Component getListFocusComponent(List list) {
            return focus;
        }
    }

    /**
     * Ignores indexes at or past the end of the list, which can arrive while the list is still
     * empty or shrinking. The buttons are hidden before the requests are sent. The LokInfo,
     * LokState and, for a loco with FDDNr above zero, FDState replies then arrive through
     * ProcessMessage and fill the tab for this loco.
     */
    public void LokselectionChanged(int oldSelected, int newSelected) {
        if (LokList.isEmpty() == true) {
            return;
        }

        if (newSelected >= LokList.size()) {
            return;
        }

        CurrentLoco = (Lokomotive) LokList.elementAt(newSelected);
        CurrentLoco.ClearSollGSend();
        LastID = CurrentLoco.ID;
        // All function buttons stay hidden until the LokInfo reply shows the ones configured for
        // this loco. They are hidden before the request, as the reply may come at once.
        for (int j = 0; j <= 33; j++) {
            LokF[j].setVisible(false);
        }
        sendMessage("[Command LokInfo " + CurrentLoco.ID + "]");
        sendMessage("[Command LokState " + CurrentLoco.ID + "]");

        if (CurrentLoco.FDDNr > 0) {
            sendMessage("[Command FDState " + CurrentLoco.ID + "]");
        }

    }

    /**
     * Mirrors the list selection onto MaSwitch. The fire key and MaSwitch then act on that
     * article.
     */
    class KeyBOnItemSelectedListener implements SelectionListener {

        public void selectionChanged(int oldSelected, int newSelected) {
            if (KeyBList.isEmpty() == true) {
                return;
            }
            if (newSelected >= KeyBList.size()) {
                return;
            }

            Magnetartikel m = (Magnetartikel) KeyBList.elementAt(newSelected);
            MaSwitch.setMA(m);
            MaSwitch.setIcon(m.img);

        }
    }

    /**
     * Each switching action sends MaDown followed by MaUp for the same x;y pair of the article.
     */
    public void MaCommand(Magnetartikel m) {
        hapFeedback();
        sendMessage("[Command MaDown " + m.getX() + ";" + m.getY() + "]");
        sendMessage("[Command MaUp " + m.getX() + ";" + m.getY() + "]");
    }

    /**
     * Lays out a centred column: IP label, IP field, port label, port field, Connect button, then
     * the four mode radios aligned with the port field's left edge and stacked 2 px apart. The
     * field width comes from a sample string, so both fields are equally wide. The Exit icon is a
     * square the height of a text field in the top right corner.
     */
    private void SetScreenConnect() {
        int mywidth = connectform.getNewW();
        int myheight = connectform.getNewH();
        connectform.setLayout(new CoordinateLayout(mywidth, myheight));
        txtip.setPreferredW(txtip.getStyle().getFont().stringWidth("255.255.255.255.255.255"));
        txtport.setPreferredW(txtip.getPreferredW());

        ip.setX(mywidth / 2 - ip.getPreferredW() / 2);
        // In landscape the column starts at the top. In portrait it starts one twelfth of the
        // height down.
        if (mywidth > myheight) {
            ip.setY(0);
        } else {
            ip.setY(myheight / 12);
        }
        txtip.setX(mywidth / 2 - txtip.getPreferredW() / 2);
        txtip.setY(ip.getY() + ip.getPreferredH() + 5);
        port.setX(mywidth / 2 - port.getPreferredW() / 2);
        port.setY(txtip.getY() + txtip.getPreferredH() + 10);
        txtport.setX(mywidth / 2 - txtport.getPreferredW() / 2);
        txtport.setY(port.getY() + port.getPreferredH() + 5);
        connect.setX(mywidth / 2 - connect.getPreferredW() / 2);
        connect.setY(txtport.getY() + txtport.getPreferredH() + 10);
        Mode1.setX(txtport.getX());
        Mode2.setX(txtport.getX());
        Mode3.setX(txtport.getX());
        Mode4.setX(txtport.getX());
        if (mywidth > myheight) {
            Mode1.setY(connect.getY() + connect.getPreferredH() + 6);
        } else {
            Mode1.setY(connect.getY() + connect.getPreferredH() + 20);
        }
        Mode1.setY(connect.getY() + connect.getPreferredH() + 10);
        Mode2.setY(Mode1.getY() + Mode1.getPreferredH() + 2);
        Mode3.setY(Mode2.getY() + Mode2.getPreferredH() + 2);
        Mode4.setY(Mode3.getY() + Mode3.getPreferredH() + 2);

        Exit.setPreferredH(txtip.getPreferredH());
        Exit.setPreferredW(txtip.getPreferredH());
        Exit.setY(0);
        Exit.setX(mywidth - Exit.getPreferredW());
    }

    /**
     * c is the shorter side of the form, and all sizes scale against a 240 px reference: with c =
     * 480 the StopGo icon becomes 15*480/240 = 30 px. In portrait the toolbar (StopGo, Lok, Ma,
     * RMK, Exit) runs along the top and content sits below it. In landscape the toolbar is a
     * column at the right edge and the content is narrower.
     */
    private void SetScreenMain() {
        int c;
        int myheight;
        double s;
        int d;
        int mywidth = mainform.getNewW();
        myheight = mainform.getNewH();
        if (mywidth < myheight) {
            c = mywidth;
            LandScape = false;
        } else {
            c = myheight;
            LandScape = true;
        }
        s = (double) c / 240;
        // The soft button bar's height is taken off, so the CoordinateLayout covers only the area
        // above it.
        myheight -= mainform.getSoftButton(0).getParent().getPreferredH();
        mainform.setLayout(new CoordinateLayout(mywidth, myheight));
        ExitMain.setPreferredH(txtip.getPreferredH());
        ExitMain.setPreferredW(txtip.getPreferredH());
        StopGo.setPreferredW(15 * c / 240);
        StopGo.setPreferredH(15 * c / 240);
        if (LandScape == false) {
            ExitMain.setY(0);
            ExitMain.setX(mywidth - Exit.getPreferredW());
        } else {
            ExitMain.setY(myheight - Exit.getPreferredH());
            ExitMain.setX(mywidth - Exit.getPreferredW());
        }
        // StopGo is centred vertically in a strip one text field high. In portrait its x equals
        // its top margin, and in landscape it is mirrored to the right edge.
        StopGo.setY(txtip.getPreferredH() / 2 - StopGo.getPreferredH() / 2);
        if (LandScape == false) {
            StopGo.setX(StopGo.getY());
        } else {
            StopGo.setX(-StopGo.getY() + mywidth - StopGo.getPreferredW());
        }
        LokCmd.setPreferredW(16 * c / 240);
        LokCmd.setPreferredH(16 * c / 240);
        if (MaEnabled) {
            if (LandScape == false) {
                MaCmd.getStyle().setBgImage(r.getImage("MaH"));
                MaCmd.setPreferredW(32 * c / 240);
                MaCmd.setPreferredH(16 * c / 240);
            } else {
                MaCmd.getStyle().setBgImage(r.getImage("MaV"));
                MaCmd.setPreferredH(32 * c / 240);
                MaCmd.setPreferredW(16 * c / 240);
            }
        }
        RMKCmd.setPreferredW(16 * c / 240);
        RMKCmd.setPreferredH(16 * c / 240);

        if (LandScape == false) {
            LokCmd.setY(txtip.getPreferredH() / 2 - LokCmd.getPreferredH() / 2);
            // The gap between StopGo's right edge and ExitMain's left edge is split into quarters:
            // LokCmd is centred at 1/4, MaCmd at 1/2 and RMKCmd at 3/4. For example, with StopGo
            // ending at 20 and ExitMain at 200, the 180 px gap puts LokCmd's centre at 20 + 45 =
            // 65.
            LokCmd.setX(-LokCmd.getPreferredW() / 2 + (ExitMain.getX() - StopGo.getX() - StopGo.getPreferredW()) / 4 + StopGo.getX() + StopGo.getPreferredW());
            if (MaEnabled) {
                MaCmd.setY(txtip.getPreferredH() / 2 - MaCmd.getPreferredH() / 2);
            }
            if (MaEnabled) {
                MaCmd.setX(-MaCmd.getPreferredW() / 2 + (ExitMain.getX() - StopGo.getX() - StopGo.getPreferredW()) / 2 + StopGo.getX() + StopGo.getPreferredW());
            }
            RMKCmd.setY(txtip.getPreferredH() / 2 - RMKCmd.getPreferredH() / 2);
            RMKCmd.setX(-RMKCmd.getPreferredW() / 2 + (ExitMain.getX() - StopGo.getX() - StopGo.getPreferredW()) / 4 * 3 + StopGo.getX() + StopGo.getPreferredW());
        } else
        {
            // Landscape uses the same quarter split along the vertical gap between StopGo and
            // ExitMain, in ExitMain's column.
            LokCmd.setX(ExitMain.getX() + txtip.getPreferredH() / 2 - LokCmd.getPreferredW() / 2);
            LokCmd.setY(-LokCmd.getPreferredH() / 2 + (ExitMain.getY() - StopGo.getY() - StopGo.getPreferredH()) / 4 + StopGo.getY() + StopGo.getPreferredH());
            if (MaEnabled) {
                MaCmd.setX(ExitMain.getX() + txtip.getPreferredH() / 2 - MaCmd.getPreferredW() / 2);
            }
            if (MaEnabled) {
                MaCmd.setY(-MaCmd.getPreferredH() / 2 + (ExitMain.getY() - StopGo.getY() - StopGo.getPreferredH()) / 2 + StopGo.getY() + StopGo.getPreferredH());
            }
            RMKCmd.setX(ExitMain.getX() + txtip.getPreferredH() / 2 - RMKCmd.getPreferredW() / 2);
            RMKCmd.setY(-RMKCmd.getPreferredH() / 2 + (ExitMain.getY() - StopGo.getY() - StopGo.getPreferredH()) / 4 * 3 + StopGo.getY() + StopGo.getPreferredH());

        }


        // In portrait the content area starts below the toolbar plus a 2/240 gap and loses that
        // height. In landscape it starts at the top and loses ExitMain's width.
        if (LandScape == false) {
            myheight = myheight - (ExitMain.getPreferredH() + 2 * c / 240);
            lokCont.setY(ExitMain.getPreferredH() + 2 * c / 240);
        } else {
            mywidth = mywidth - ExitMain.getPreferredW();
            lokCont.setY(0);
        }

        lokCont.setPreferredH(myheight);
        lokCont.setPreferredW(mywidth);
        lokCont.setLayout(new CoordinateLayout(mywidth, myheight));
        lokCont.setPreferredH(myheight);
        lokCont.setPreferredW(mywidth);
        lokCont.setX(0);
        if (LandScape == false) {
            lokCont.setY(ExitMain.getPreferredH() + 2 * c / 240);
        } else {
            lokCont.setY(0);
        }

        // The solenoid/plan container takes the same rectangle as lokCont but stacks its children
        // vertically.
        if (MaEnabled) {
            maCont.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
            maCont.setPreferredH(lokCont.getPreferredH());
            maCont.setPreferredW(lokCont.getPreferredW());
            maCont.setX(lokCont.getX());
            maCont.setY(lokCont.getY());
        }
        rmCont.setLayout(new CoordinateLayout(mywidth, myheight));
        rmCont.setPreferredH(lokCont.getPreferredH());
        rmCont.setPreferredW(lokCont.getPreferredW());
        rmCont.setX(lokCont.getX());
        rmCont.setY(lokCont.getY());
        LokAuswahl.setX(ExitMain.getPreferredW());
        LokAuswahl.setY(0);
        LokAuswahl.setPreferredH(txtip.getPreferredH());
        // The loco picker leaves ExitMain's width free on both sides.
        LokAuswahl.setPreferredW(mywidth - 2 * LokAuswahl.getX());
        tacho.setScale(s);
        // The speedometer is 105 by 106 units of c/240, centred horizontally 10 px below the
        // picker. Below it sit the target and actual indicators at the same width.
        tacho.setPreferredH(105 * c / 240);
        tacho.setPreferredW(106 * c / 240);
        tacho.SetTacho(0, 0, 0);
        tacho.setY(LokAuswahl.getY() + LokAuswahl.getPreferredH() + 10);
        tacho.setX(mywidth / 2 - tacho.getPreferredW() / 2);
        HIndicatorIst.setX(tacho.getX());
        HIndicatorSoll.setX(tacho.getX());
        HIndicatorIst.setPreferredW(106 * c / 240);
        HIndicatorSoll.setPreferredW(106 * c / 240);
        HIndicatorIst.setPreferredH(7 * c / 240);
        HIndicatorSoll.setPreferredH(7 * c / 240);
        HIndicatorSoll.setY(tacho.getY() + tacho.getPreferredH());
        HIndicatorIst.setY(HIndicatorSoll.getY() + HIndicatorSoll.getPreferredH() + 2 * c / 240);

        Richtung.setPreferredW(66 * c / 240);
        Richtung.setPreferredH(34 * c / 240);
        Halt.setPreferredW(36 * c / 240);
        Halt.setPreferredH(36 * c / 240);
        if (LandScape == false) {
            for (int i = 0; i <= 33; i++) {
                LokF[i].setPreferredH(24 * c / 240);
                LokF[i].setPreferredW(24 * c / 240);
            }
        } else {
            for (int i = 0; i <= 33; i++) {
                LokF[i].setPreferredH(18 * c / 240);
                LokF[i].setPreferredW(18 * c / 240);
            }
        }
        // Slot 0 is aligned with the speedometer's left edge and slot 33 with its right edge, both
        // just below the indicators.
        LokF[0].setX(tacho.getX());
        LokF[33].setX(tacho.getX() + tacho.getPreferredW() - LokF[33].getPreferredW());
        LokF[0].setY(HIndicatorIst.getY() + HIndicatorIst.getPreferredH() + 5 * c / 240);
        LokF[33].setY(LokF[0].getY());
        // In portrait a 40 px speed bar sits at the bottom, and d is the space between the slot-0
        // row and the bar. In landscape the bar is hidden and d reaches the bottom. Richtung and
        // Halt are centred vertically in that space.
        if (LandScape == false) {
            Tracker.setVisible(true);
            Tracker.setPreferredW(mywidth);
            Tracker.setPreferredH(40);
            Tracker.setX(0);
            Tracker.setY(myheight - Tracker.getPreferredH() - 2 * c / 240);
            d = Tracker.getY() - LokF[0].getY() - LokF[0].getPreferredH();
        }else
        {
            Tracker.setVisible(false);
            d = myheight - LokF[0].getY() - LokF[0].getPreferredH();
        }
        Richtung.setX(LokF[0].getX());
        Richtung.setY(LokF[0].getY() + LokF[0].getPreferredH() + d / 2 - Richtung.getPreferredH() / 2);
        Halt.setX(LokF[33].getX() + LokF[33].getPreferredW() - Halt.getPreferredW());
        Halt.setY(LokF[0].getY() + LokF[0].getPreferredH() + d / 2 - Halt.getPreferredH() / 2);

        // In portrait the margin left of the speedometer holds slots 1 to 16 in two columns at 1/4
        // and 3/4 of its width, with odd slots on the left. The right margin holds 17 to 32
        // mirrored. Eight rows are spaced (Tracker.y - tacho.y)/8 apart; for example i = 3 places
        // slots 5 and 6 left and 21 and 22 right on the third row.
        if (LandScape == false) {
            for (int i = 1; i <= 8; i++) {
                LokF[i * 2 - 1].setX(tacho.getX() / 4 - LokF[0].getPreferredW() / 2);
                LokF[i * 2].setX(tacho.getX() / 4 * 3 - LokF[0].getPreferredW() / 2);
                LokF[i * 2 - 1].setY(tacho.getY() + (i - 1) * (Tracker.getY() - tacho.getY()) / 8);
                LokF[i * 2].setY(LokF[i * 2 - 1].getY());
                LokF[16 + i * 2 - 1].setX(mywidth - tacho.getX() / 4 * 3 - LokF[0].getPreferredW() / 2);
                LokF[16 + i * 2].setX(mywidth - tacho.getX() / 4 - LokF[0].getPreferredW() / 2);
                LokF[16 + i * 2 - 1].setY(LokF[i * 2 - 1].getY());
                LokF[16 + i * 2].setY(LokF[i * 2 - 1].getY());
            }
        } else {
            // In landscape each margin holds four rows of four, at 1/8, 3/8, 5/8 and 7/8 of its
            // width. The right side is mirrored, so slot 16+i*4-3 is the outermost. For example, i
            // = 2 places slots 5 to 8 left and 21 to 24 right, on a second row a quarter of the
            // remaining height down.
            for (int i = 1; i <= 4; i++) {
                LokF[i * 4 - 3].setX(tacho.getX() / 8 - LokF[0].getPreferredW() / 2);
                LokF[i * 4 - 2].setX(tacho.getX() / 8 * 3 - LokF[0].getPreferredW() / 2);
                LokF[i * 4 - 1].setX(tacho.getX() / 8 * 5 - LokF[0].getPreferredW() / 2);
                LokF[i * 4].setX(tacho.getX() / 8 * 7 - LokF[0].getPreferredW() / 2);
                LokF[i * 4 - 3].setY(tacho.getY() + (i - 1) * (myheight - tacho.getY()) / 4);
                LokF[i * 4 - 2].setY(LokF[i * 4 - 3].getY());
                LokF[i * 4 - 1].setY(LokF[i * 4 - 3].getY());
                LokF[i * 4].setY(LokF[i * 4 - 3].getY());
                LokF[16 + i * 4 - 3].setX(mywidth - tacho.getX() / 8 - LokF[0].getPreferredW() / 2);
                LokF[16 + i * 4 - 2].setX(mywidth - tacho.getX() / 8 * 3 - LokF[0].getPreferredW() / 2);
                LokF[16 + i * 4 - 1].setX(mywidth - tacho.getX() / 8 * 5 - LokF[0].getPreferredW() / 2);
                LokF[16 + i * 4].setX(mywidth - tacho.getX() / 8 * 7 - LokF[0].getPreferredW() / 2);
                LokF[16 + i * 4 - 3].setY(LokF[i * 4 - 3].getY());
                LokF[16 + i * 4 - 2].setY(LokF[i * 4 - 3].getY());
                LokF[16 + i * 4 - 1].setY(LokF[i * 4 - 3].getY());
                LokF[16 + i * 4].setY(LokF[i * 4 - 3].getY());
            }
        }

        // The RMK tab puts the back button at 1/4 and the forward button at 3/4 of the width, with
        // the RMK view filling everything below them. initModulzahl receives the orientation.
        RMKVor.setY(0);
        RMKRueck.setY(0);
        RMKVor.setPreferredW(32 * c / 240);
        RMKVor.setPreferredH(16 * c / 240);
        RMKRueck.setPreferredW(32 * c / 240);
        RMKRueck.setPreferredH(16 * c / 240);
        RMKRueck.setX(mywidth / 4 - RMKRueck.getPreferredW() / 2);
        RMKVor.setX(mywidth / 4 * 3 - RMKVor.getPreferredW() / 2);
        RMKs.setX(0);
        RMKs.setY(RMKRueck.getPreferredH());
        RMKs.setPreferredH(myheight - 1 - RMKs.getY());
        RMKs.setPreferredW(mywidth - 1);
        RMKs.initModulzahl(LandScape);

        if (CurrentTab == 2) {
            RMKs.repaint();
        }

        // Only the container that exists for the current mode is sized: the list fills the area,
        // or the plan fills it minus a zoom slider 17 units of c/240 high at the bottom.
        if (((PlanEnabled) == false) && (MaEnabled == true)) {
            keybListView.setY(0);
            keybListView.setX(0);
            keybListView.setPreferredH(myheight - 1);
            keybListView.setPreferredW(mywidth - 1);
        } else if (((PlanEnabled) == true) && (MaEnabled == true)) {
            myPlan.setY(0);
            myPlan.setX(0);
            myPlan.setPreferredH(myheight - 1 - 17 * c / 240);
            myPlan.setPreferredW(mywidth - 1);
            myZoom.setY(myPlan.getPreferredH());
            myZoom.setX(0);
            myZoom.setPreferredH(17 * c / 240);
            myZoom.setPreferredW(mywidth - 1);

        }
    }

    public void pauseApp() {
    }

    /**
     * Writes the settings first, so they are kept even if closing fails. The reader is flagged by
     * cancelMe before its streams close, so the exception it then gets does not raise another
     * error dialog. The fields end up null, so later calls skip the stream steps.
     */
    public void closeConnection() {
        writeRecord();
        try {
            if (timersRunning) {
                timerTaskOne.cancel();
                timer.cancel();
                timersRunning = false;
            }
            if (et != null) {
                et.cancelMe();
            }
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (client != null) {
                client.close();
            }

        }
        catch (IOException ex) {
            errorMessage(ex.toString());
        }

        et = null;
        in = null;
        out = null;
        client = null;
    }

    public void destroyApp(boolean unconditional) {
        closeConnection();
    }

    /**
     * Needs a selected loco. Clamps to 0 to 1000: a target of 990 plus a 25 step gives 1015, which
     * becomes 1000. The indicator, bar and speedometer are updated first, then TrackerNewSpeed
     * sends the value.
     */
    public void NewLokSpeed(int G) {
        if (G > 1000) {
            G = 1000;
        }
        if (G < 0) {
            G = 0;
        }

        CurrentLoco.SollG = G;
        HIndicatorSoll.setValue(G);
        Tracker.setValue(G);
        CurrentLoco.SollV = CurrentLoco.GtoSpeed(CurrentLoco.SollG);
        tacho.SetTacho(round(CurrentLoco.IstV), round(CurrentLoco.SollV), CurrentLoco.SollG);
        TrackerNewSpeed();

    }

    /**
     * Number keys give function numbers 0 to 9 (KEY_NUM7 minus KEY_NUM0 is 7) and act only on tab
     * 0. Other keys are checked as raw codes first, and the remaining ones are mapped to game
     * actions.
     */
    public void keyPressed(int keyCode) {
        // Number keys 0..9 toggle the loco functions
        if ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9)) {
            if (CurrentTab == 0) {
                LokFunktion(keyCode - Canvas.KEY_NUM0);
            }
        }
        else {
            // '#' cycles the tabs 0, 1, 2, skipping tab 1 when solenoids are off. '*' reverses
            // direction without vibration.
            switch (keyCode) {
                case -10:
                    if (StopGoState) {
                        sendMessage("[Command Stop]");
                    } else {
                        sendMessage("[Command Go]");
                    }
                    break;
                case Canvas.KEY_POUND:
                    if (CurrentTab == 0) {
                        if (!MaEnabled) {
                            setCont(2);
                        }
                        if (MaEnabled) {
                            setCont(1);
                        }
                    } else if (CurrentTab == 1) {
                        setCont(2);
                    }

                    else if (CurrentTab == 2) {
                        setCont(0);
                    }
                    break;
                case Canvas.KEY_STAR:
                    if (CurrentTab == 0) {
                        LokWenden(false);
                    }
                    break;
                default:
                    int gameAction = Display.getInstance().getGameAction(keyCode);
                    switch (gameAction) {
                        // Up and down cycle through the loco list with wrap-around: up at index 0
                        // goes to the last loco, and down at the last goes to 0. In plan mode the
                        // same keys scroll the plan.
                        case Display.GAME_UP:
                            if (CurrentTab == 0) {
                                if (LokAuswahl.getSelectedIndex() > 0)
                                {
                                    LokAuswahl.setSelectedIndex(LokAuswahl.getSelectedIndex() - 1);
                                }
                                else {
                                    LokAuswahl.setSelectedIndex(LokList.size() - 1);
                                }
                            }
                            else if (CurrentTab == 1) {
                                if (PlanEnabled == true) {
                                    myPlan.scrollUp();
                                }
                            }

                            break;
                        // On tab 0, left and right change the target by 25 of the 0 to 1000 steps,
                        // so 40 presses cover the whole range. On tab 2 they page the RMK modules.
                        case Display.GAME_LEFT:
                            if (CurrentTab == 2) {
                                RMKPrevious();
                            }
                            else if (CurrentTab == 0) {
                                if (CurrentLoco != null) {
                                    NewLokSpeed(CurrentLoco.SollG - 25);
                                }

                            } else if (CurrentTab == 1) {
                                if (PlanEnabled == true) {
                                    myPlan.scrollLeft();
                                }
                            }
                            break;
                        case Display.GAME_RIGHT:
                            if (CurrentTab == 2) {
                                RMKNext();
                            }
                            else if (CurrentTab == 0) {
                                if (CurrentLoco != null) {
                                    NewLokSpeed(CurrentLoco.SollG + 25);
                                }

                            } else if (CurrentTab == 1) {
                                if (PlanEnabled == true) {
                                    myPlan.scrollRight();
                                }
                            }
                            break;
                        case Display.GAME_DOWN:
                            if (CurrentTab == 0) {
                                if (LokAuswahl.getSelectedIndex() < LokList.size() - 1) {
                                    LokAuswahl.setSelectedIndex(LokAuswahl.getSelectedIndex() + 1);
                                }
                                else {
                                    LokAuswahl.setSelectedIndex(0);
                                }
                            }
                            else if (CurrentTab == 1) {
                                if (PlanEnabled == true) {
                                    myPlan.scrollDown();
                                }
                            }
                            break;
                        // Fire switches the selected article in list mode, opens the loco picker
                        // on tab 0, and is passed to the plan in plan mode.
                        case Display.GAME_FIRE:
                            if (CurrentTab == 1 && MaEnabled && !PlanEnabled) {
                                if (MaSwitch.getMA() != null) {
                                    MaCommand(MaSwitch.getMA());
                                }
                            }
                            else if (CurrentTab == 0) {
                                LokAuswahl.openLokAuswahl();
                            }
                            else if (CurrentTab == 1) {
                                if (PlanEnabled == true) {
                                    myPlan.fireExt();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }

    }

    /**
     * fb is true for touch and false for the '*' key, and it only decides whether to vibrate. The
     * target is set to 0 locally and recorded with AddSollGSend. The command sent is the opposite
     * of the cached direction, and the cached flag and icon flip at once without waiting for
     * LokState.
     */
    public void LokWenden(boolean fb) {
        if (CurrentLoco != null) {
            if (fb) {
                hapFeedback();
            }
            CurrentLoco.SollG = 0;
            CurrentLoco.SollV = 0.0;
            CurrentLoco.AddSollGSend(CurrentLoco.SollG);
            tacho.SetTacho(round(CurrentLoco.IstV), 0, 0);
            Tracker.setValue(0);
            HIndicatorSoll.setValue(0);
            if (CurrentLoco.LokRichtung) {
                sendMessage("[Command LokDirection " + CurrentLoco.ID + ";r]");
                CurrentLoco.LokRichtung = false;
                Richtung.getStyle().setBgImage(r.getImage("Rueck"));

            }
            else {
                sendMessage("[Command LokDirection " + CurrentLoco.ID + ";f]");
                CurrentLoco.LokRichtung = true;
                Richtung.getStyle().setBgImage(r.getImage("Vor"));

            }
        }
    }

    /**
     * Clears the target speed locally and on all displays the same way as LokWenden, then sends
     * LokStop instead of a direction change.
     */
    public void LokStop(boolean fb) {
        if (CurrentLoco != null) {
            if (fb) {
                hapFeedback();
            }

            CurrentLoco.SollG = 0;
            CurrentLoco.SollV = 0.0;
            CurrentLoco.AddSollGSend(CurrentLoco.SollG);
            tacho.SetTacho(round(CurrentLoco.IstV), 0, 0);
            Tracker.setValue(0);
            HIndicatorSoll.setValue(0);
            sendMessage("[Command LokStop " + CurrentLoco.ID + "]");
        }
    }

    /**
     * Modules run from 1 to 248, and the view shows getModulzahl of them. The start is clamped so
     * the last visible module is 248: with 8 modules and start 233, 241 <= 241 moves to 241
     * (modules 241 to 248), and the next press keeps 241.
     */
    public void RMKNext() {
        if (RMKs.getStartModul() + RMKs.getModulzahl() <= (248 + 1 - RMKs.getModulzahl())) {
            RMKs.setStartModul(RMKs.getStartModul() + RMKs.getModulzahl());
        }
        else {
            RMKs.setStartModul(248 + 1 - RMKs.getModulzahl());
        }

        sendMessage("[Command RMKSelect " + RMKs.getStartModul() + ";" + RMKs.getModulzahl() + "]");
    }

    /**
     * Steps back one page and clamps to module 1: with 8 modules and start 5, 5 - 8 is not above
     * 0, so the start becomes 1.
     */
    public void RMKPrevious() {
        if (RMKs.getStartModul() - RMKs.getModulzahl() > 0) {
            RMKs.setStartModul(RMKs.getStartModul() - RMKs.getModulzahl());
        }
        else {
            RMKs.setStartModul(1);
        }

        sendMessage("[Command RMKSelect " + RMKs.getStartModul() + ";" + RMKs.getModulzahl() + "]");
    }

    /**
     * Returns k when the loco's text starts with s, or contains s after "(" or a space, so matches
     * begin at the start of a word. Otherwise it returns j unchanged, and the callers pass -1 and
     * stop at the first k that changes it. The match is case-sensitive, and k past the end returns
     * j.
     */
    public int LokContain(int k, String s, int j) {
        if (k >= LokList.size()) {
            return j;
        }
        if (LokList.elementAt(k).toString().startsWith(s) == true) {
            return k;
        }
        else if (LokList.elementAt(k).toString().indexOf("(" + s) > -1) {
            return k;
        } else if (LokList.elementAt(k).toString().indexOf(" " + s) > -1) {
            return k;
        } else {
            return j;
        }
    }

    /**
     * Same word-start match as LokContain, without the "(" case.
     */
    public int MaContain(int k, String s, int j) {
        if (k >= KeyBList.size()) {
            return j;
        }
        if (KeyBList.elementAt(k).toString().startsWith(s) == true) {
            return k;
        }
        else if (KeyBList.elementAt(k).toString().indexOf(" " + s) > -1) {
            return k;
        } else {
            return j;
        }
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource().equals(connect)) {
            // The main screen is built before connecting, so setMessage and errorMessage have a
            // form to use. Then the streams open, the reader thread starts, the repaint timer is
            // recreated after any old one is cancelled, and the form shows. The server's Connect
            // message starts the loading chain in ProcessMessage.
            getMainScreen();
            setMessage(UIManager.getInstance().localize("connecting", "Connecting..."));
            try {
                client = (SocketConnection) Connector.open("socket://" + txtip.getText() + ":" + txtport.getText());
                // Asks for a receive buffer of 100000 bytes; the platform may adjust or ignore
                // this option.
                client.setSocketOption(SocketConnection.RCVBUF, 100000);
                in = client.openDataInputStream();
                out = client.openDataOutputStream();
                et = new EchoThread(in, this, out);
                et.start();
                if (timersRunning) {
                    timerTaskOne.cancel();
                    timer.cancel();
                    timersRunning = false;
                }
                timer = new Timer();
                timerTaskOne = new MyTimerTask(this);
                // The first check runs at once, then every 300 ms.
                timer.schedule(timerTaskOne, 0, 300);
                timersRunning = true;
                mainform.show();

            }
            catch (IOException ex) {
                errorMessage(UIManager.getInstance().localize("noconnection", "No connection! Win-Digipet started? (") + ex.toString() + ")");
            }
        } else if (ae.getSource().equals(suchCommand)) {
            // The search dialog depends on the tab. Each edit searches afresh from index 0, Next
            // continues after the current hit and wraps to the start, and OK applies the last hit.
            suchForm = new Dialog(UIManager.getInstance().localize("search", "Search"));
            suchForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
            final TextField txtSuche = new TextField();
            suchForm.addComponent(txtSuche);
            txtSuche.setText("");
            txtSuche.getUnselectedStyle().setFgColor(0xFFFFFF);
            SuchErgebnis = -1;
            final Button bNext = new Button(UIManager.getInstance().localize("next", "Next"));
            if (CurrentTab == 0) {
                final Label LokErgebnis = new Label();
                txtSuche.setConstraint(TextArea.ANY);
                LokErgebnis.setText(UIManager.getInstance().localize("noresult", "No result"));
                suchForm.addComponent(new Label(UIManager.getInstance().localize("result", "Result")));
                suchForm.addComponent(LokErgebnis);
                txtSuche.addDataChangeListener(new DataChangedListener() {

                    public void dataChanged(int type, int index) {
                        int j = -1;
                        // Empty text gives no hit and leaves SuchErgebnis at -1, so OK then does
                        // nothing.
                        if (!txtSuche.getText().equals("")) {
                            for (int k = 0; k < LokList.size(); k++) {
                                j = LokContain(k, txtSuche.getText(), j);
                                if (j != -1) {
                                    break;
                                }
                            }
                        }

                        if (j != -1) {
                            LokErgebnis.setText(LokList.elementAt(j).toString());
                        } else {
                            LokErgebnis.setText(UIManager.getInstance().localize("noresult", "No result"));
                        }
                        SuchErgebnis = j;

                    }
                });
                bNext.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        if (SuchErgebnis < 0) {
                            return;
                        }

                        int j = -1;
                        // For example, with hits at indexes 2 and 7 and the current hit 7, the
                        // first loop finds nothing after 7 and the second finds 2. With a single
                        // hit, Next keeps it.
                        for (int k = SuchErgebnis + 1; k < LokList.size(); k++) {
                            j = LokContain(k, txtSuche.getText(), j);
                            if (j != -1) {
                                break;
                            }
                        }

                        if (j == -1) {
                            for (int k = 0; k < SuchErgebnis; k++) {
                                j = LokContain(k, txtSuche.getText(), j);
                                if (j != -1) {
                                    break;
                                }
                            }
                        }

                        if (j != -1) {
                            LokErgebnis.setText(LokList.elementAt(j).toString());
                            SuchErgebnis = j;
                        }

                    }
                });
            } else if (CurrentTab == 1) {
                final Label MaName = new Label(" ");
                final Label MaAdresse = new Label(" ");
                final Label MaPic = new Label("");
                // A 26 px gradient square stands in for the article symbol while there is no hit.
                final Image MaEmpty = Image.createImage(26, 26, 0x00FF00FF);
                txtSuche.setConstraint(TextArea.ANY);

                MaEmpty.getGraphics().fillLinearGradient(0xFFFFFF, 0x8D8C8B, 0, 0, 26, 26, false);
                Container box = new Container(new BorderLayout());
                MaPic.setIcon(MaEmpty);

                box.addComponent(BorderLayout.EAST, MaPic);
                Container cnt = new Container(new BoxLayout(BoxLayout.Y_AXIS));
                MaName.getStyle().setFont(Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                MaAdresse.getStyle().setFont(Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                cnt.addComponent(MaName);
                cnt.addComponent(MaAdresse);
                box.addComponent(BorderLayout.CENTER, cnt);
                suchForm.addComponent(new Label(UIManager.getInstance().localize("result", "Result:")));
                box.setPreferredW(mainform.getWidth());
                suchForm.addComponent(box);
                txtSuche.addDataChangeListener(new DataChangedListener() {

                    public void dataChanged(int type, int index) {
                        int j = -1;
                        if (!txtSuche.getText().equals("")) {
                            for (int k = 0; k < KeyBList.size(); k++) {
                                j = MaContain(k, txtSuche.getText(), j);
                                if (j != -1) {
                                    break;
                                }
                            }
                        }

                        if (j != -1) {
                            Magnetartikel ma = (Magnetartikel) KeyBList.elementAt(j);
                            MaName.setText(ma.getZeile1());
                            MaAdresse.setText(ma.getZeile2());
                            MaPic.setIcon(ma.img);
                        } else {
                            MaName.setText(UIManager.getInstance().localize("noresult", "No result"));
                            MaAdresse.setText("");
                            MaPic.setIcon(MaEmpty);
                        }
                        SuchErgebnis = j;
                    }
                });
                bNext.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        if (SuchErgebnis < 0) {
                            return;
                        }
                        int j = -1;
                        for (int k = SuchErgebnis + 1; k < KeyBList.size(); k++) {
                            j = MaContain(k, txtSuche.getText(), j);
                            if (j != -1) {
                                break;
                            }
                        }

                        if (j == -1) {
                            for (int k = 0; k < SuchErgebnis; k++) {
                                j = MaContain(k, txtSuche.getText(), j);
                                if (j != -1) {
                                    break;
                                }
                            }
                        }

                        if (j != -1) {
                            Magnetartikel ma = (Magnetartikel) KeyBList.elementAt(j);
                            MaName.setText(ma.getZeile1());
                            MaAdresse.setText(ma.getZeile2());
                            MaPic.setIcon(ma.img);
                            SuchErgebnis = j;
                        }

                    }
                });

            } else if (CurrentTab == 2) {
                final Label RMKErgebnis = new Label();
                txtSuche.setConstraint(TextArea.NUMERIC);
                RMKErgebnis.setText(" ");
                suchForm.addComponent(RMKErgebnis);

                txtSuche.addDataChangeListener(new DataChangedListener() {

                    // Only the range is checked here. The contact number itself becomes
                    // SuchErgebnis, and OK converts it to a module.
                    public void dataChanged(int type, int index) {
                        int j = -1;
                        if (!txtSuche.getText().equals("")) {
                            try {
                                int l;
                                l = Integer.parseInt(txtSuche.getText());
                                // 248 modules with 8 contacts each
                                if ((l <= 0) || (l > 1984))
                                {
                                    RMKErgebnis.setText(UIManager.getInstance().localize("invalid", "Invalid search"));
                                } else {
                                    j = l;
                                    RMKErgebnis.setText(" ");
                                }
                            }
                            catch (NumberFormatException e) {
                                RMKErgebnis.setText(UIManager.getInstance().localize("invalid", "Invalid search"));
                            }
                        } else {
                            RMKErgebnis.setText(" ");
                        }
                        SuchErgebnis = j;
                    }
                });
            }
            final Command cmdOK = new Command("Ok");
            final Command cmdCancel = new Command(UIManager.getInstance().localize("cancel", "Cancel"));
            Container b1 = new Container(new BoxLayout(BoxLayout.X_AXIS));
            Button bOK = new Button("OK");
            Button bCancel = new Button(UIManager.getInstance().localize("cancel", "Cancel"));
            bCancel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    suchForm.dispatchCommand(cmdCancel, ae);
                }

            });
            bOK.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    suchForm.dispatchCommand(cmdOK, ae);
                }

            });
            b1.addComponent(bCancel);
            b1.addComponent(bOK);

            // The numeric RMK search has one exact answer, so no Next button is added there.
            if (CurrentTab != 2) {
                b1.addComponent(bNext);
            }
            suchForm.addComponent(b1);
            suchForm.addCommand(cmdCancel);
            suchForm.addCommand(cmdOK);
            // The modal dialog returns the command that closed it. The OK and Cancel buttons
            // dispatch the same commands, so buttons and soft keys end it the same way.
            if (suchForm.showPacked("Center", true).equals(cmdOK) && SuchErgebnis > -1) {
                if (CurrentTab == 0) {
                    LokAuswahl.setSelectedIndex(SuchErgebnis);
                }
                if (CurrentTab == 1) {
                    keybListView.setSelectedIndex(SuchErgebnis, true);
                }
                if (CurrentTab == 2) {
                    // Contact n is on module (n-1)/8 + 1: contact 17 gives 16/8 = 2, then module
                    // 3. The start is clamped so the whole window fits below 248, and RMKSelect is
                    // sent only when the start changes.
                    int neu = (SuchErgebnis - 1) / 8;
                    neu++;
                    if (neu > (248 + 1 - RMKs.getModulzahl())) {
                        neu = 248 + 1 - RMKs.getModulzahl();
                    }
                    if (neu != RMKs.getStartModul()) {
                        RMKs.setStartModul(neu);
                        sendMessage("[Command RMKSelect " + RMKs.getStartModul() + ";" + RMKs.getModulzahl() + "]");
                    }
                }
            }
        } else if (ae.getSource().equals(automaticStart)) {
            sendMessage("[Command AutomatikStart]");
        } else if (ae.getSource().equals(automaticStop)) {
            sendMessage("[Command AutomatikStop]");
        } else if (ae.getSource().equals(settingCommand)) {
            // Loco sort choices appear only on tab 0 and article sort only on tab 1 in list mode;
            // vibration is always shown. A radio click takes effect at once: the list is resorted
            // and LastID is selected again.
            settingsForm = new Dialog(UIManager.getInstance().localize("settings", "Settings"));
            settingsForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
            ButtonGroup g1 = new ButtonGroup();
            RadioButton r1 = new RadioButton(UIManager.getInstance().localize("loksort1", "By ID"));
            RadioButton r2 = new RadioButton(UIManager.getInstance().localize("loksort2", "By description"));
            RadioButton r3 = new RadioButton(UIManager.getInstance().localize("loksort3", "By class"));
            RadioButton r4 = new RadioButton(UIManager.getInstance().localize("loksort4", "By address"));

            if (LokSort == 0) {
                r1.setSelected(true);
            }
            if (LokSort == 1) {
                r2.setSelected(true);
            }
            if (LokSort == 2) {
                r3.setSelected(true);
            }
            if (LokSort == 3) {
                r4.setSelected(true);
            }
            r1.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    LokSort = 0;
                    SortLokList();
                    SetID(LastID);
                }
            });
            r2.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    LokSort = 1;
                    SortLokList();
                    SetID(LastID);
                }
            });
            r3.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    LokSort = 2;
                    SortLokList();
                    SetID(LastID);
                }
            });
            r4.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    LokSort = 3;
                    SortLokList();
                    SetID(LastID);
                }
            });
            g1.add(r1);
            g1.add(r2);
            g1.add(r3);
            g1.add(r4);
            if (CurrentTab == 0) {
                settingsForm.addComponent(new Label(UIManager.getInstance().localize("loksort", "Loco sort:")));
                settingsForm.addComponent(r1);
                settingsForm.addComponent(r2);
                settingsForm.addComponent(r3);
                settingsForm.addComponent(r4);
                settingsForm.addComponent(new Label(""));
            }

            ButtonGroup g2 = new ButtonGroup();
            RadioButton s1 = new RadioButton(UIManager.getInstance().localize("masort1", "By name"));
            RadioButton s2 = new RadioButton(UIManager.getInstance().localize("loksort4", "By address"));
            if (SortMethod == 0) {
                s1.setSelected(true);
            }
            if (SortMethod == 1) {
                s2.setSelected(true);
            }

            s1.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    SortMethod = 0;
                    SortKeyBList();
                }
            });
            s2.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    SortMethod = 1;
                    SortKeyBList();
                }
            });
            g2.add(s1);
            g2.add(s2);
            if (CurrentTab == 1) {
                if ((MaEnabled == true) && (PlanEnabled == false)) {
                    settingsForm.addComponent(new Label(UIManager.getInstance().localize("masort", "Solenoid dev. sort:")));
                    settingsForm.addComponent(s1);
                    settingsForm.addComponent(s2);
                    settingsForm.addComponent(new Label(""));
                }
            }

            CheckBox VibraMode = new CheckBox(UIManager.getInstance().localize("vibration", "Vibration"));
            VibraMode.setSelected(vibraOn);
            VibraMode.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    vibraOn = ((CheckBox) evt.getSource()).isSelected();
                }
            });

            settingsForm.addComponent(VibraMode);

            settingEnd = new Command("Ok");

            // The dialog closes itself on any command. The settingEnd branch below only releases
            // the reference if the command reaches this listener.
            settingsForm.setAutoDispose(true);
            settingsForm.addCommand(settingEnd);
            settingsForm.showPacked("Center", true);
        } else if (ae.getSource().equals(settingEnd)) {
            if (settingsForm != null) {
                settingsForm.dispose();
                settingsForm = null;
            }

        } else if (ae.getSource().equals(connectform)) {
            SetScreenConnect();
        } else if (ae.getSource().equals(mainform)) {
            SetScreenMain();
        } else if (ae.getSource().equals(Halt)) {
            LokStop(true);
        } else if (ae.getSource().equals(Richtung)) {
            LokWenden(true);
        } else if (ae.getSource().equals(LokCmd)) {
            hapFeedback();
            setCont(0);
        } else if (ae.getSource().equals(RMKCmd)) {
            hapFeedback();
            setCont(2);
        } else if (ae.getSource().equals(RMKVor)) {
            hapFeedback();
            RMKNext();
        }
        else if (ae.getSource().equals(RMKRueck)) {
            hapFeedback();
            RMKPrevious();
        }
        else if (ae.getSource().equals(exitCommand)) {
            closeConnection();
            notifyDestroyed();
        } else if (ae.getSource().equals(ExitMain)) {
            hapFeedback();
            closeConnection();
            notifyDestroyed();
        } else if (ae.getSource().equals(Exit)) {
            hapFeedback();
            closeConnection();
            notifyDestroyed();
        } else if (ae.getSource().equals(StopGo)) {
            hapFeedback();
            if (StopGoState) {
                sendMessage("[Command Stop]");
            } else {
                sendMessage("[Command Go]");
            }

        }
        else if (MaEnabled && ae.getSource().equals(MaCmd)) {
            hapFeedback();
            setCont(1);
        }

    }

    /**
     * Does nothing when the tab is already shown. Leaving tab 2 sends an empty RMKSelect range of
     * 0;0, and entering it sends the current range again. Tab 1 adds maCont only when solenoids
     * are enabled. The menu is rebuilt because its search and automatic entries depend on the tab
     * and state.
     */
    public void setCont(int Tab) {
        if (CurrentTab != Tab) {
            if (CurrentTab == 0) {
                mainform.removeComponent(lokCont);
            }
            else if (CurrentTab == 1 && MaEnabled) {
                mainform.removeComponent(maCont);
            } else if (CurrentTab == 2) {
                mainform.removeComponent(rmCont);
                sendMessage("[Command RMKSelect 0;0]");
            }
            CurrentTab = Tab;
            if (CurrentTab == 0) {
                mainform.addComponent(lokCont);
                LokAuswahl.setEnabled(true);
            }
            else if (CurrentTab == 1 && MaEnabled) {
                mainform.addComponent(maCont);
            } else if (CurrentTab == 2) {
                mainform.addComponent(rmCont);
                sendMessage("[Command RMKSelect " + RMKs.getStartModul() + ";" + RMKs.getModulzahl() + "]");
            }
            setMenu();
            mainform.repaint();
        }
    }

    /**
     * Search is left out only on the plan tab. At most one of the start and stop automatic
     * commands appears, chosen by AutomatikState.
     */
    private void setMenu() {
        mainform.removeAllCommands();
        if ((CurrentTab != 1) || (MaEnabled == false) || (PlanEnabled == false)) {
            mainform.addCommand(suchCommand);
        }
        mainform.addCommand(settingCommand);
        if (AutomatikState == 1) {
            mainform.addCommand(automaticStart);
        }
        else if (AutomatikState == 2) {
            mainform.addCommand(automaticStop);
        }
        mainform.addCommand(exitCommand);
    }

    /**
     * Vibrates for 50 ms, and only when the vibration setting is on.
     */
    public void hapFeedback() {
        if (vibraOn) {
            Display.getInstance().vibrate(50);
        }
    }

    /**
     * Index is the function number, and ButtonIndex maps it to its button slot. The button
     * switches before the server confirms, and the command inverts the cached state, so "0" sends
     * 1. A function without a button is left alone.
     */
    public void LokFunktion(int Index) {
        if (CurrentLoco != null && CurrentLoco.ButtonIndex[Index] >= 0) {
            hapFeedback();
            if (CurrentLoco.LokFunktionen[Index].equals("0")) {
                LokF[CurrentLoco.ButtonIndex[Index]].SetFunktion("1");
                sendMessage("[Command LokFunction " + CurrentLoco.ID + ";" + Index + ";" + 1 + "]");
            } else {
                LokF[CurrentLoco.ButtonIndex[Index]].SetFunktion("0");
                sendMessage("[Command LokFunction " + CurrentLoco.ID + ";" + Index + ";" + 0 + "]");
            }
        }
    }

    /**
     * Sends the current target, then records it through AddSollGSend. For the current loco,
     * LokState replies change the target only when SpeedDifference agrees.
     */
    public void TrackerNewSpeed() {
        sendMessage("[Command LokSpeed " + CurrentLoco.ID + ";" + CurrentLoco.SollG + "]");
        CurrentLoco.AddSollGSend(CurrentLoco.SollG);
    }

    /**
     * Index is the FD function number, and FDButtonIndex gives its button slot. As in LokFunktion,
     * the button switches at once and the command sends the inverse of the cached FD state.
     */
    public void FDFunktion(int Index) {
        if (CurrentLoco != null) {
            hapFeedback();
            if (CurrentLoco.FDFunktionen[Index].equals("0")) {
                LokF[CurrentLoco.FDButtonIndex[Index]].SetFunktion("1");
                sendMessage("[Command FDFunction " + CurrentLoco.ID + ";" + Index + ";" + 1 + "]");
            } else {
                LokF[CurrentLoco.FDButtonIndex[Index]].SetFunktion("0");
                sendMessage("[Command FDFunction " + CurrentLoco.ID + ";" + Index + ";" + 0 + "]");
            }
        }
    }

    // Converts a click on the speedometer (264 degree scale) into a speed step
    private double TachoKlickToG(double x, double y) {
        // The angle is taken counter-clockwise from the right-hand horizontal with screen y
        // flipped, and 180 is added on the left half. 264 - (angle + 42) = 222 - angle, so zero
        // lies at 222 degrees and the scale runs clockwise. A click straight up (90) gives 132,
        // half of TachoMax, and one on the vertical centre line counts as 90.
        double deltax = (x - tacho.getWidth() / 2);
        double deltay = (tacho.getHeight() / 2 - y);
        double Winkel = 0.0;
        if (deltax != 0) {
            Winkel = mMath.atan(deltay / deltax) * 180.0 / 3.1415;
        } else
        {
            Winkel = 90.0;
        }

        if (deltax < 0) {
            Winkel = Winkel + 180.0;
        }

        Winkel = 264.0 - (Winkel + 42.0);

        // Clicks in the gap below the scale fall outside 0 to 264 and are clamped to the nearest
        // end.
        if (Winkel < 0.0) {
            Winkel = 0.0;
        }
        if (Winkel > 264.0) {
            Winkel = 264.0;
        }

        double Speed = (Winkel * tacho.TachoMax / 264.0);

        return CurrentLoco.SpeedtoG(Speed);
    }

    /**
     * Updates the loco's target and every display from the clicked position. No command is sent
     * here; TrackerNewSpeed is the method that sends a speed.
     */
    public void TachoKlick(double x, double y) {
        double G = TachoKlickToG(x, y);
        CurrentLoco.SollG = (int) G;
        HIndicatorSoll.setValue((int) G);
        Tracker.setValue((int) G);
        CurrentLoco.SollV = CurrentLoco.GtoSpeed(CurrentLoco.SollG);
        tacho.SetTacho(round(CurrentLoco.IstV), round(CurrentLoco.SollV), CurrentLoco.SollG);
    }

    /**
     * The 21 px (12 + 9) ends of the bar map to 0 and 1000. With a width of 240 the usable span is
     * 198, so x = 120 gives (120 - 21) * 1000 / 198 = 500.
     */
    public void TrackerKlick(double x, double y) {
        double G;
        if (x <= 12 + 9) {
            G = 0.0;
        } else if (x >= (Tracker.getWidth() - 12 - 9)) {
            G = 1000.0;
        } else {
            G = (x - 12 - 9) * 1000.0 / (Tracker.getWidth() - 24 - 9 * 2);
        }
        if (G > 1000) {
            G = 1000;
        }
        if (G < 0) {
            G = 0;
        }
        CurrentLoco.SollG = (int) G;
        HIndicatorSoll.setValue((int) G);
        Tracker.setValue((int) G);
        CurrentLoco.SollV = CurrentLoco.GtoSpeed(CurrentLoco.SollG);
        tacho.SetTacho(round(CurrentLoco.IstV), round(CurrentLoco.SollV), CurrentLoco.SollG);
    }

    /**
     * Used from the UI thread and the reader thread. writeUTF puts a two-byte length before the
     * text, and the text ends with CR LF. A write error goes to errorMessage, which ends the
     * MIDlet.
     */
    public void sendMessage(String message) {
        try {
            out.writeUTF(message + "\r\n");
            out.flush();
        }
        catch (IOException ex) {
            errorMessage(ex.toString());
        }

    }

    public void newRMKRange() {
        sendMessage("[Command RMKSelect " + RMKs.getStartModul() + ";" + RMKs.getModulzahl() + "]");
    }

    /**
     * Keeps empty pieces and always returns at least one element: "a|b|" gives ["a", "b", ""] and
     * "" gives [""]. The separator must not be empty, or indexOf keeps returning 0.
     */
    private String[] split(String original, String seperator) {
        Vector nodes = new Vector();

        int index = original.indexOf(seperator);
        while (index >= 0) {
            nodes.addElement(original.substring(0, index));
            original = original.substring(index + seperator.length());
            index = original.indexOf(seperator);
        }
        nodes.addElement(original);

        String[] result = new String[nodes.size()];
        if (nodes.size() > 0) {
            for (int loop = 0; loop < nodes.size(); loop++) {
                result[loop] = (String) nodes.elementAt(loop);
            }
        }
        return result;
    }

    /**
     * Runs on the reader thread. Any exception, such as a bad number or a short field list, is
     * swallowed and ends only the handling of that message. The loading chain runs Connect, then
     * NoUTF8 and FuncIcons, then the FuncIcons Stream, then LokList, which asks for status,
     * automatic state, descriptions, and either the plan or the article list.
     */
    private void ProcessMessage(String NachrichtTyp, String Identifier, String Data) {
        try {
            // Entries separated by "|" are appended to the existing list; each Lokomotive parses
            // its own entry.
            if (Identifier.equals("LokList")) {
                String temp[] = null;
                temp = split(Data, "|");
                if (temp.length > 0) {
                    for (int i = 0; i < temp.length; i++) {
                        LokList.addElement(new Lokomotive(temp[i]));
                    }
                    SortLokList();
                    SetID(LastID);
                }

                sendMessage("[Command SysStatus]");
                AutomatikState = 0;
                sendMessage("[Command AutomatikState]");
                sendMessage("[Command LokDescrList]");
                if (MaEnabled) {
                    if (PlanEnabled == true) {
                        sendMessage("[Command GPlan]");
                        setMessage(UIManager.getInstance().localize("loadplan", "Loading track plan..."));
                    } else {
                        sendMessage("[Command MaList]");
                        setMessage(UIManager.getInstance().localize("loadma", "Loading solenoids..."));
                    }
                } else if (myStartUp != null) {
                    mainform.removeComponent(myStartUp);
                    myStartUp = null;
                    mainform.repaint();

                }

            }

            else if (Identifier.equals("GPlanStart")) {
                // The data is "columns;rows" as highest indices. The old plan's cells are released
                // before the new array is allocated. If allocation fails, Plan stays null and
                // PlanSpalten and PlanZeilen stay -1, so later plan messages find no cells.
                if (PlanEnabled == true) {
                    String temp[] = null;
                    temp = split(Data, ";");
                    if (temp.length >= 2) {
                        if (Plan != null) {
                            for (int x = 0; x <= PlanSpalten; x++) {
                                for (int y = 0; y <= PlanZeilen; y++) {
                                    Plan[x][y].Text = null;
                                    Plan[x][y] = null;
                                }
                            }
                            Plan = null;
                        }
                        System.gc();
                        int spalten = Integer.parseInt(temp[0]);
                        int zeilen = Integer.parseInt(temp[1]);
                        PlanSpalten = -1;
                        PlanZeilen = -1;
                        // The upper bound keeps the +1 in the array size from overflowing.
                        if ((spalten >= 0) && (zeilen >= 0) && (spalten < Integer.MAX_VALUE) && (zeilen < Integer.MAX_VALUE)) {
                            try {
                                Plan = new PlanElement[spalten + 1][zeilen + 1];
                                for (int x = 0; x <= spalten; x++) {
                                    for (int y = 0; y <= zeilen; y++) {
                                        Plan[x][y] = new PlanElement();
                                    }
                                }
                                PlanSpalten = spalten;
                                PlanZeilen = zeilen;
                            } catch (OutOfMemoryError e) {
                                Plan = null;
                                System.gc();
                                Dialog.show(UIManager.getInstance().localize("loadplan", "Loading track plan..."), UIManager.getInstance().localize("nomemory", "Out of memory error. On this device this track diagram modus can maybe not be used. Please select another one!"), "OK", "");
                            }
                        }

                    }
                }

            } else if (Identifier.equals("GPlanPart")) {
                // Each "|" entry is "x;y;Kenn;MainType;SubType[;Text[;Beleg]]". Entries with fewer
                // than five fields or outside the array are skipped. Every part is answered with
                // GbPlanNext, which asks for the next part, even when the plan is empty.
                if (PlanEnabled == true) {
                    String temp[] = null;
                    String temp2[] = null;
                    temp = split(Data, "|");
                    if (temp.length > 0) {
                        for (int i = 0; i < temp.length; i++) {
                            temp2 = split(temp[i], ";");
                            if (temp2.length >= 5) {
                                int x = Integer.parseInt(temp2[0]);
                                int y = Integer.parseInt(temp2[1]);
                                if (!isPlanCell(x, y)) {
                                    continue;
                                }
                                // Only the first character of the Kenn field is kept, and an empty
                                // field stores 0.
                                if (temp2[2].length() > 0) {
                                    Plan[x][y].Kenn = temp2[2].charAt(0);
                                } else {
                                    Plan[x][y].Kenn = 0;
                                }
                                Plan[x][y].MainType = Integer.parseInt(temp2[3]);
                                Plan[x][y].SubType = Integer.parseInt(temp2[4]);
                                if (temp2.length >= 6) {
                                    Plan[x][y].Text = temp2[5].trim();
                                } else {
                                    Plan[x][y].Text = null;
                                }
                                if (temp2.length >= 7) {
                                    Plan[x][y].Beleg = Integer.parseInt(temp2[6]);
                                } else {
                                    Plan[x][y].Beleg = 0;
                                }
                            }
                        }
                    }
                    sendMessage("[Command GbPlanNext]");
                }

            } else if (Identifier.equals("GPlanEnd")) {
                // Tile mode asks for tile info and single-image mode asks for the whole symbol
                // image, both at the current Zoom. The saved zoom and offsets are applied only
                // after the first plan load, so a reload keeps the user's view.
                if (PlanEnabled == true) {
                    if (PlanMode == 1) {
                        sendMessage("[Command GbSymbolTileInfo " + Zoom + ";]");
                    } else {
                        sendMessage("[Command GbSymbols " + Zoom + "]");
                    }

                    setMessage(UIManager.getInstance().localize("loadsym", "Loading track symbols..."));
                    myPlan.setGr(Zoom);
                    myPlan.setMetrics(Display.getInstance());

                    if (firstRunGplan == true) {
                        myPlan.setStartUp(startZoom, startOffsetX, startOffsetY);
                        firstRunGplan = false;
                    }
                }

            }
            else if (Identifier.equals("GPlanUpdate")) {
                // Uses the same entry format as GPlanPart but sends no reply. It only flags the
                // timer to repaint.
                if (PlanEnabled == true) {
                    String temp[] = null;
                    String temp2[] = null;
                    temp = split(Data, "|");
                    for (int j = 0; j < temp.length; j++) {
                        temp2 = split(temp[j], ";");
                        if (temp2.length >= 5) {
                            int x = Integer.parseInt(temp2[0]);
                            int y = Integer.parseInt(temp2[1]);
                            if (!isPlanCell(x, y)) {
                                continue;
                            }
                            if (temp2[2].length() > 0) {
                                Plan[x][y].Kenn = temp2[2].charAt(0);
                            } else {
                                Plan[x][y].Kenn = 0;
                            }
                            Plan[x][y].MainType = Integer.parseInt(temp2[3]);
                            Plan[x][y].SubType = Integer.parseInt(temp2[4]);
                            if (temp2.length >= 6) {
                                Plan[x][y].Text = null;
                                Plan[x][y].Text = temp2[5].trim();
                            } else {
                                Plan[x][y].Text = null;
                            }
                            if (temp2.length >= 7) {
                                Plan[x][y].Beleg = Integer.parseInt(temp2[6]);
                            } else {
                                Plan[x][y].Beleg = 0;
                            }

                            screenUpdate = true;

                        }
                    }
                }

            } else if (Identifier.equals("ZnUpdate")) {
                // Each "|" entry is "x;y;Beleg" and updates only that cell's Beleg.
                if (PlanEnabled == true) {
                    String temp[] = null;
                    String temp2[] = null;
                    temp = split(Data, "|");
                    for (int j = 0; j < temp.length; j++) {
                        temp2 = split(temp[j], ";");
                        if (temp2.length >= 3) {
                            int x = Integer.parseInt(temp2[0]);
                            int y = Integer.parseInt(temp2[1]);
                            if (!isPlanCell(x, y)) {
                                continue;
                            }
                            Plan[x][y].Beleg = Integer.parseInt(temp2[2]);
                            screenUpdate = true;

                        }
                    }
                }

            } else if (Identifier.equals("GbSymbolTileStart")) {
                if (PlanEnabled == true) {
                    if (PlanMode == 1) {
                        System.gc();
                        SymbolTotalCount = Integer.parseInt(Data);
                    }
                }
            } else if (Identifier.equals("GbSymbolTilePart")) {
                // Each "|" entry is "Nr;base64", and a bad entry is skipped without stopping the
                // others. Progress is SymbolCount over SymbolTotalCount: 3 of 12 gives 25%. Each
                // part is answered with GbSymbolTileNext.
                if (PlanEnabled == true) {
                    if (PlanMode == 1) {
                        System.gc();
                        String temp[] = null;
                        String temp2[] = null;
                        temp2 = split(Data, "|");
                        for (int j = 0; j < temp2.length; j++) {
                            int Nr;
                            byte[] b;
                            try {
                                temp = split(temp2[j], ";");
                                Nr = Integer.parseInt(temp[0]);
                                b = Base64.decode(temp[1]);
                                if ((GbIcons != null) && (Nr >= 0) && (Nr < GbIcons.length)) {
                                    GbIcons[Nr] = Image.createImage(b, 0, b.length);
                                }
                            } catch (Exception x) {
                            }
                        }
                        SymbolCount++;
                        int fl = (int) ((SymbolCount / (float) SymbolTotalCount) * 100);
                        setMessage(UIManager.getInstance().localize("loadsym", "Loading track symbols...") + fl + "%");
                        sendMessage("[Command GbSymbolTileNext]");
                    }
                }
            } else if (Identifier.equals("GbSymbolTileEnd")) {
                // All tiles have arrived, so the overlay is removed and the plan is drawn with
                // them.
                if (PlanEnabled == true) {
                    if (PlanMode == 1) {
                        if (myStartUp != null) {
                            mainform.removeComponent(myStartUp);
                            myStartUp = null;
                            mainform.repaint();
                        }
                        System.gc();
                        System.gc();

                        myPlan.repaint();
                    }
                }
            }

            else if ((Identifier.equals("GbSymbolsTotalLength")) && (PlanMode == 0)) {
                // Allocates one byte more than the announced length and starts the transfer at
                // offset 0. If allocation fails, the offset stays -1 and the Stream chunks that
                // follow are ignored.
                tempSymbole = null;
                System.gc();
                int l = Integer.parseInt(Data);
                tempSymboleOffset = -1;
                if ((l >= 0) && (l < Integer.MAX_VALUE)) {
                    try {
                        tempSymbole = new byte[l + 1];
                        tempSymboleOffset = 0;
                    } catch (OutOfMemoryError e) {
                        tempSymbole = null;
                        System.gc();
                        Dialog.show(UIManager.getInstance().localize("loadsym", "Loading track symbols..."), UIManager.getInstance().localize("nomemory", "Out of memory error. On this device this track diagram modus can maybe not be used. Please select another one!"), "OK", "");
                    }
                }
            }

            // Base64 coded data: length;name;data
            else if (Identifier.equals("Stream")) {
                // A chunk counts only when the length field equals the length of its base64 text.
                // The LokList request further down still follows any FuncIcons chunk, whether or
                // not it was used.
                String temp[] = null;
                temp = split(Data, ";");
                int l = Integer.parseInt(temp[0]);
                if (l == temp[2].length()) {
                    if (temp[1].equals("FuncIcons")) {
                        byte[] b = Base64.decode(temp[2]);
                        FuncIcons = Image.createImage(b, 0, b.length);
                        FuncIconsLoaded = true;
                    } else if (temp[1].startsWith("GbSymbols") && (PlanEnabled == true) && (PlanMode == 0) && (tempSymboleOffset >= 0)) {
                        byte[] b = Base64.decode(temp[2]);
                        // Each copy is clamped to the space left. For example, a 1001-byte buffer
                        // at offset 900 takes 101 of a 300-byte chunk and reaches the end, which
                        // sets the offset to -1 so further chunks are ignored. Every accepted
                        // chunk asks for the next one.
                        int n = Math.min(b.length, tempSymbole.length - tempSymboleOffset);
                        System.arraycopy(b, 0, tempSymbole, tempSymboleOffset, n);
                        tempSymboleOffset += n;
                        if (tempSymboleOffset >= tempSymbole.length) {
                            tempSymboleOffset = -1;
                        }
                        int fl = (int) ((tempSymboleOffset / (float) tempSymbole.length) * 100);
                        setMessage(UIManager.getInstance().localize("loadsym", "Loading track symbols...") + fl + "%");
                        sendMessage("[Command GbSymbolsNext]");
                    }
                }
                if (temp[1].equals("FuncIcons")) {
                    sendMessage("[Command LokList]");
                    setMessage(UIManager.getInstance().localize("loadlok", "Loading locomotives..."));
                }
            }

            else if ((Identifier.equals("GbSymbolsEnd")) && (PlanEnabled == true) && (PlanMode == 0)) {
                // The previous symbol image is dropped before decoding the new one, to free memory
                // for it. A failed decode shows the memory dialog. The buffer is released either
                // way and the plan repaints.
                if (GBSymbole != null) {
                    GBSymbole = null;
                    System.gc();
                }
                if (myStartUp != null) {
                    mainform.removeComponent(myStartUp);
                    myStartUp = null;
                    mainform.repaint();
                }
                System.gc();
                try {
                    GBSymbole = Image.createImage(tempSymbole, 0, tempSymbole.length);
                } catch (OutOfMemoryError e) {
                    Dialog.show(UIManager.getInstance().localize("loadsym", "Loading track symbols..."), UIManager.getInstance().localize("nomemory", "Out of memory error. On this device this track diagram modus can maybe not be used. Please select another one!"), "OK", "");
                } catch (Exception e) {
                    Dialog.show(UIManager.getInstance().localize("loadsym", "Loading track symbols..."), UIManager.getInstance().localize("nomemory", "Out of memory error. On this device this track diagram modus can maybe not be used. Please select another one!"), "OK", "");
                }
                tempSymboleOffset = -1;
                tempSymbole = null;
                System.gc();
                myPlan.repaint();
            }

            else if ((PlanEnabled == false) && (MaEnabled) && (Identifier.equals("MaLock")) && (NachrichtTyp.equals("Reply"))) {
                // In list mode the server refused to switch an article inside an active route.
                Dialog.show(UIManager.getInstance().localize("noswitch", "Switching prohibited!"), UIManager.getInstance().localize("activeroute", "Solenoid within active route"), "OK", "");
            }

            else if ((Identifier.equals("SetZugNrUsed")) && (NachrichtTyp.equals("Reply"))) {
                // Asks the user, and on Yes sends SetZugNr again with the first three data fields
                // and "force".
                if (Dialog.show(UIManager.getInstance().localize("caution", "Caution"), UIManager.getInstance().localize("setZugNrUsed", "Train already used! Transfer anyway?"), UIManager.getInstance().localize("yes", "Yes"), UIManager.getInstance().localize("no", "No"))) {
                    String temp[] = split(Data, ";");
                    sendMessage("[Command SetZugNr " + temp[0] + ";" + temp[1] + ";" + temp[2] + ";force]");
                }
            }

            else if ((PlanEnabled == true) && (MaEnabled) && (Identifier.equals("NoRouteList")) && (NachrichtTyp.equals("Reply"))) {
                Dialog.show(UIManager.getInstance().localize("switchdriveselect", "Route/Tour selection"), UIManager.getInstance().localize("noroute", "No Route or Tour found!"), "OK", "");
            }

            else if ((PlanEnabled == true) && (MaEnabled) && (Identifier.equals("RouteList"))) {
                // Each "|" entry is "ID;name", and entries with fewer fields are dropped. The
                // dialog offers a route picker and a profile picker. Switch+Drive sends
                // SwitchRoute with the route's ID and the profile's position, then closes the
                // dialog.
                String temp[] = null;
                String temp2[] = null;
                temp2 = split(Data, "|");
                RouteList.removeAllElements();
                for (int j = 0; j < temp2.length; j++) {
                    temp = split(temp2[j], ";");
                    if (temp.length >= 2) {
                        RouteList.addElement(new Route(Integer.parseInt(temp[0]), temp[1]));
                    }
                }
                routeForm = new Dialog(UIManager.getInstance().localize("switchdriveselect", "Route/Tour selection"));
                routeForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
                final Command cmdCancel = new Command(UIManager.getInstance().localize("cancel", "Cancel"));
                Button bCancel = new Button(UIManager.getInstance().localize("cancel", "Cancel"));
                bCancel.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        routeForm.dispatchCommand(cmdCancel, ae);
                    }
                });
                routeForm.addCommand(cmdCancel);
                final myRouteAuswahl RouteAuswahl = new myRouteAuswahl(this);
                RouteAuswahl.getStyle().setBackgroundType(Style.BACKGROUND_GRADIENT_LINEAR_VERTICAL);
                RouteAuswahl.getStyle().setBackgroundGradientStartColor(0x8D8C8B);
                RouteAuswahl.getStyle().setBackgroundGradientEndColor(0x2B2623);
                RouteAuswahl.getStyle().setFgColor(0xFFFFFF);
                RouteAuswahl.getSelectedStyle().setBgTransparency(0xFF);
                RouteAuswahl.getSelectedStyle().setBackgroundType(Style.BACKGROUND_GRADIENT_LINEAR_VERTICAL);
                RouteAuswahl.getSelectedStyle().setBackgroundGradientStartColor(0xFF0000);
                RouteAuswahl.getSelectedStyle().setBackgroundGradientEndColor(0xCC0000);
                RouteAuswahl.setRouteList(RouteList);
                RouteAuswahl.setSelectedIndex(0);
                RouteAuswahl.setPreferredH(LokAuswahl.getPreferredH());
                RouteAuswahl.setPreferredW(LokAuswahl.getPreferredW());
                RouteAuswahl.setFocusable(true);
                final myProfilAuswahl ProfilAuswahl = new myProfilAuswahl(this);
                ProfilAuswahl.getStyle().setBackgroundType(Style.BACKGROUND_GRADIENT_LINEAR_VERTICAL);
                ProfilAuswahl.getStyle().setBackgroundGradientStartColor(0x8D8C8B);
                ProfilAuswahl.getStyle().setBackgroundGradientEndColor(0x2B2623);
                ProfilAuswahl.getStyle().setFgColor(0xFFFFFF);
                ProfilAuswahl.getSelectedStyle().setBgTransparency(0xFF);
                ProfilAuswahl.getSelectedStyle().setBackgroundType(Style.BACKGROUND_GRADIENT_LINEAR_VERTICAL);
                ProfilAuswahl.getSelectedStyle().setBackgroundGradientStartColor(0xFF0000);
                ProfilAuswahl.getSelectedStyle().setBackgroundGradientEndColor(0xCC0000);
                ProfilAuswahl.setProfilList(ProfilList);
                ProfilAuswahl.setSelectedIndex(0);
                ProfilAuswahl.setPreferredH(LokAuswahl.getPreferredH());
                ProfilAuswahl.setPreferredW(LokAuswahl.getPreferredW());
                ProfilAuswahl.setFocusable(true);
                routeForm.addComponent(RouteAuswahl);
                routeForm.addComponent(ProfilAuswahl);
                Container b1 = new Container(new BoxLayout(BoxLayout.X_AXIS));
                Button bSwitch = new Button(UIManager.getInstance().localize("switchdrive", "Switch+Drive"));
                bSwitch.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        sendMessage("[Command SwitchRoute " + ((Route) RouteList.elementAt(RouteAuswahl.getSelectedIndex())).ID + ";" + ProfilAuswahl.getSelectedIndex() + "]");
                        RouteRichtung = null;
                        routeForm.dispatchCommand(cmdCancel, ae);
                    }
                });
                b1.addComponent(bSwitch);
                Button bWend;
                // The direction button starts with the "down" icon when the stored value is "f"
                // and "up" otherwise.
                if (LocStartZielRichtung.equals("f")) {
                    bWend = new Button(r.getImage("down"));
                } else {
                    bWend = new Button(r.getImage("up"));
                }
                bWend.addActionListener(new ActionListener() {

                    // Sends the stored direction for LocStartZiel, then flips the stored value and
                    // the icon. The LokState reply for that loco sets both again.
                    public void actionPerformed(ActionEvent ae) {
                        sendMessage("[Command LokDirection " + LocStartZiel + ";" + LocStartZielRichtung + "]");
                        if (LocStartZielRichtung.equals("f")) {
                            LocStartZielRichtung = "r";
                            RouteRichtung.setIcon(r.getImage("up"));
                            RouteRichtung.setPressedIcon(r.getImage("up"));
                            RouteRichtung.setRolloverIcon(r.getImage("up"));
                        } else {
                            LocStartZielRichtung = "f";
                            RouteRichtung.setIcon(r.getImage("down"));
                            RouteRichtung.setPressedIcon(r.getImage("down"));
                            RouteRichtung.setRolloverIcon(r.getImage("down"));
                        }
                    }
                });
                b1.addComponent(bWend);
                // The button is kept in a field so LokState messages can update its icon while the
                // dialog is open. Closing with Cancel clears it.
                RouteRichtung = bWend;
                routeForm.addComponent(b1);
                routeForm.addComponent(bCancel);
                // Shown on the UI thread, so the reader goes on with the server's messages
                // while the dialog is open.
                Display.getInstance().callSerially(new Runnable() {

                    public void run() {
                        if (routeForm.showPacked("Center", true).equals(cmdCancel)) {
                            RouteRichtung = null;
                        }
                    }
                });
            }

            else if ((MaEnabled) && (PlanEnabled == false) && (Identifier.equals("MaCmd"))) {
                // Each "|" entry is "x;y;state". The first article with matching coordinates takes
                // the new state and symbol. The switch icon is refreshed if that article is
                // selected, and the list repaints only on tab 1.
                String temp[] = null;
                String temp2[] = null;
                temp2 = split(Data, "|");
                for (int j = 0; j < temp2.length; j++) {
                    temp = split(temp2[j], ";");
                    if ((temp.length >= 3) && (MaEnabled == true)) {
                        int x = Integer.parseInt(temp[0]);
                        int y = Integer.parseInt(temp[1]);
                        int i;
                        for (i = 0; i < KeyBList.size(); i++) {
                            if ((((Magnetartikel) KeyBList.elementAt(i)).getX() == x) && (((Magnetartikel) KeyBList.elementAt(i)).getY() == y)) {
                                ((Magnetartikel) KeyBList.elementAt(i)).StAkt = Integer.parseInt(temp[2]);
                                ((Magnetartikel) KeyBList.elementAt(i)).updateMASymbol();
                                if (i == keybListView.getSelectedIndex()) {
                                    MaSwitch.setIcon(((Magnetartikel) KeyBList.elementAt(i)).img);
                                }
                                if (CurrentTab == 1) {
                                    keybListView.repaint();
                                }
                                break;
                            }
                        }
                    }
                }
            }
            else if (Identifier.equals("AutomatikState")) {
                AutomatikState = Integer.parseInt(Data);
                setMenu();
                mainform.repaint();
            }

            else if (Identifier.equals("LokAdd")) {
                // A single new loco is appended, the list resorted and LastID selected again.
                LokList.addElement(new Lokomotive(Data));
                SortLokList();
                SetID(LastID);
            }

            else if ((MaEnabled) && (PlanEnabled == false) && (Identifier.equals("MaClear"))) {
                KeyBListModel.removeAll();
            } else if ((MaEnabled) && (PlanEnabled == false) && (Identifier.equals("MaList"))) {
                // Entries with fewer than ten fields are dropped. The list is then sorted and the
                // overlay removed, which ends loading in list mode.
                String temp[] = null;
                String temp2[] = null;
                temp = split(Data, "|");
                if (temp.length > 0) {
                    for (int i = 0; i < temp.length; i++) {
                        temp2 = split(temp[i], ";");
                        if (temp2.length >= 10) {
                            KeyBList.addElement(new Magnetartikel(temp2, butdown, MAs));
                        }
                    }
                }
                SortKeyBList();
                if (myStartUp != null) {
                    mainform.removeComponent(myStartUp);
                    myStartUp = null;
                    mainform.repaint();

                }
            }
            else if (Identifier.equals("RMKState")) {
                RMKs.SetRMK(Data);
            }
            else if (Identifier.equals("LokInfo")) {
                String[] temp = null;
                temp = split(Data, ";");
                if (temp.length >= 93) {
                    Lokomotive l = SearchLoco(Integer.parseInt(temp[0]));
                    if (l != null) {
                        l.setInfo(temp);
                        if (l.equals(CurrentLoco)) {
                            tacho.SetText(CurrentLoco.GetTachoMax());
                            for (int i = 0; i <= 28; i++) {
                                if ((l.ButtonIndex[i] >= 0) && (l.ButtonIndex[i] < LokF.length)) {
                                    LokF[l.ButtonIndex[i]].SetIndex(i);
                                    LokF[l.ButtonIndex[i]].SetIconIndex(l.IconIndex[i], FuncIcons);
                                    LokF[l.ButtonIndex[i]].setVisible(true);
                                }
                                if ((l.FDButtonIndex[i] >= 0) && (l.FDButtonIndex[i] < LokF.length)) {
                                    LokF[l.FDButtonIndex[i]].SetIndex(i + 100);
                                    LokF[l.FDButtonIndex[i]].SetIconIndex(l.FDIconIndex[i], FuncIcons);
                                    LokF[l.FDButtonIndex[i]].setVisible(true);
                                }
                            }
                        }
                    }
                }
            } else if (Identifier.equals("FDState")) {
                // The fields are "ID;f|r;state...". Fields 2 to 30 fill FDFunktionen 0 to 28 as
                // far as they are present, and at least 18 fields are required. Buttons are
                // refreshed only for the current loco.
                String[] temp = null;
                temp = split(Data, ";");
                if (temp.length >= 18) {
                    Lokomotive l = SearchLoco(Integer.parseInt(temp[0]));
                    if (l != null) {
                        if (temp[1].equals("f")) {
                            l.FDRichtung = true;
                        } else
                        {
                            l.FDRichtung = false;
                        }
                        for (int i = 2; i <= 30; i++) {
                            if (i < temp.length) {
                                l.FDFunktionen[i - 2] = temp[i];
                            }
                        }
                        if (l.equals(CurrentLoco)) {
                            for (int i = 0; i <= 28; i++) {
                                if ((l.FDButtonIndex[i] >= 0) && (l.FDButtonIndex[i] < LokF.length)) {
                                    LokF[l.FDButtonIndex[i]].SetFunktion(l.FDFunktionen[i]);
                                }
                            }
                        }
                    }
                }
            }
            else if (Identifier.equals("LokState")) {

                // Field 1 is the direction, 2 the target, 3 the actual speed, and 5 to 33 the
                // function states 0 to 28; at least 22 fields are required.
                String[] temp = null;
                temp = split(Data, ";");
                if (temp.length >= 22) {
                    Lokomotive l = SearchLoco(Integer.parseInt(temp[0]));
                    if (l != null) {
                        if (temp[1].equals("f")) {
                            l.LokRichtung = true;
                        } else
                        {
                            l.LokRichtung = false;
                        }
                        // For the loco in the route dialog, the stored value is set to the
                        // opposite of the reported direction, because it holds what the next
                        // button press sends.
                        if (l.ID == LocStartZiel) {
                            if (l.LokRichtung) {
                                LocStartZielRichtung = "r";
                                if (RouteRichtung != null) {
                                    RouteRichtung.setIcon(r.getImage("up"));
                                    RouteRichtung.setPressedIcon(r.getImage("up"));
                                    RouteRichtung.setRolloverIcon(r.getImage("up"));
                                }
                            }
                            else {
                                LocStartZielRichtung = "f";
                                if (RouteRichtung != null) {
                                    RouteRichtung.setIcon(r.getImage("down"));
                                    RouteRichtung.setPressedIcon(r.getImage("down"));
                                    RouteRichtung.setRolloverIcon(r.getImage("down"));
                                }
                            }

                        }
                        l.IstG = Integer.parseInt(temp[3]);
                        l.IstV = l.GtoSpeed(l.IstG);
                        for (int i = 5; i <= 33; i++) {
                            if (i < temp.length) {
                                l.LokFunktionen[i - 5] = temp[i];
                            }
                        }
                        if (l.equals(CurrentLoco)) {
                            if (l.LokRichtung) {
                                Richtung.getStyle().setBgImage(r.getImage("Vor"));
                            }
                            else {
                                Richtung.getStyle().setBgImage(r.getImage("Rueck"));
                            }
                            if (CurrentTab == 0) {
                                Richtung.repaint();
                            }
                            // The current loco takes the server's target only when SpeedDifference
                            // agrees, while every other loco always takes it. The actual speed,
                            // bar, speedometer and function buttons are refreshed in either case.
                            if (CurrentLoco.SpeedDifference(Integer.parseInt(temp[2]))) {
                                l.SollG = Integer.parseInt(temp[2]);
                                l.SollV = l.GtoSpeed(l.SollG);
                                HIndicatorSoll.setValue(l.SollG);
                            }
                            HIndicatorIst.setValue(l.IstG);
                            Tracker.setValue(l.SollG);
                            tacho.SetTacho(round(l.IstV), round(l.SollV), l.SollG);
                            for (int i = 0; i <= 28; i++) {
                                if ((l.ButtonIndex[i] >= 0) && (l.ButtonIndex[i] < LokF.length)) {
                                    LokF[l.ButtonIndex[i]].SetFunktion(l.LokFunktionen[i]);
                                }
                            }
                        }
                        else {
                            l.SollG = Integer.parseInt(temp[2]);
                            l.SollV = l.GtoSpeed(l.SollG);
                        }
                    }
                }
            }
            else if (Identifier.equals("LokDescr")) {
                // Each "|" entry is "ID;description" for a loco already in the list. The list is
                // then resorted, which matters when sorting by description, and LastID is selected
                // again.
                int ID = -1;
                if (CurrentLoco != null) {
                    ID = CurrentLoco.ID;
                }
                String[] temp = null;
                String[] temp2 = null;
                temp = split(Data, "|");
                if (temp.length > 0) {
                    for (int i = 0; i < temp.length; i++) {
                        temp2 = split(temp[i], ";");
                        if (temp2.length >= 2) {
                            Lokomotive l = SearchLoco(Integer.parseInt(temp2[0]));
                            if (l != null) {
                                l.Beschreibung = temp2[1];
                            }
                        }
                    }
                }
                BeschreibungenLoaded = true;
                SortLokList();
                SetID(LastID);
            }

            else if ((Identifier.equals("Disconnect")) && (NachrichtTyp.equals("Event"))) {
                // Only an Event-type Disconnect ends the session, through errorMessage.
                errorMessage(UIManager.getInstance().localize("disconnect", "The connection has been terminated by the server"));
            }

            else if (Identifier.equals("Go")) {
                StopGoState = true;
                StopGo.getStyle().setBgImage(r.getImage("Go"));
                StopGo.repaint();
            }

            else if (Identifier.equals("Stop")) {
                StopGoState = false;
                StopGo.getStyle().setBgImage(r.getImage("Stop"));
                StopGo.repaint();
            }

            else if (Identifier.equals("Connect")) {
                // The first message after the socket opens. NoUTF8 is always sent. The icon
                // request, whose Stream reply triggers the loco list, is sent only while the icons
                // have not yet been loaded.
                sendMessage("[Command NoUTF8]");

                if (!FuncIconsLoaded) {
                    sendMessage("[Command FuncIcons]");
                    setMessage(UIManager.getInstance().localize("loadfunc", "Loading function symbols..."));

                }
            }
        } catch (Exception e){
        }

    }

    /**
     * Finds the list index of ID, using index 0 when ID is not positive or not found, and selects
     * it in the loco picker.
     */
    public boolean SetID(long ID) {
        int Auswahl = 0;
        if (ID > 0) {
            for (int i = 0; i < LokList.size(); i++) {
                if (((Lokomotive) LokList.elementAt(i)).ID == ID) {
                    Auswahl = i;
                    break;
                }
            }
        }
        if (Auswahl >= 0) {
            LokAuswahl.setSelectedIndex(Auswahl);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks against the real array bounds rather than PlanSpalten and PlanZeilen, so messages
     * cannot index outside the allocated plan.
     */
    private boolean isPlanCell(int x, int y) {
        return (Plan != null) && (x >= 0) && (y >= 0) && (x < Plan.length) && (y < Plan[x].length);
    }

    /**
     * Linear search by ID. Returns the first match, or null when no loco has that ID.
     */
    private Lokomotive SearchLoco(int ID) {
        for (int i = 0; i < LokList.size(); i++) {
            if (((Lokomotive) LokList.elementAt(i)).ID == ID) {
                return (Lokomotive) LokList.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Returns true when Lok1 belongs after Lok2 in the current order. Equal keys return false, so
     * the sort never swaps them.
     */
    private boolean CompareLoks(Lokomotive Lok1, Lokomotive Lok2) {
        if (LokSort == 0) {
            return Lok1.ID - Lok2.ID > 0;
        }
        if (LokSort == 1) {
            return Lok1.Beschreibung.compareTo(Lok2.Beschreibung) > 0;
        }
        if (LokSort == 2) {
            return Lok1.Name.compareTo(Lok2.Name) > 0;
        }
        return Lok1.DNr - Lok2.DNr > 0;
    }

    /**
     * Bubble sort in place that stops after a pass with no swaps, so an already sorted list costs
     * one pass. Only strictly greater pairs swap, so locos with equal keys keep their order: IDs
     * 3, 1, 2 become 1, 3, 2 after the first pass and 1, 2, 3 after the second.
     */
    public void SortLokList() {
        int length = LokList.size();
        for (int i = length; i-- >= 0;) {
            boolean anyCellSorted = false;
            for (int j = 0; j < i; j++) {
                if (j + 1 < LokList.size()) {
                    if (CompareLoks((Lokomotive) LokList.elementAt(j), (Lokomotive) LokList.elementAt(j + 1))) {
                        Lokomotive tmp = ((Lokomotive) LokList.elementAt(j));
                        LokList.setElementAt(LokList.elementAt(j + 1), j);
                        LokList.setElementAt(tmp, j + 1);
                        anyCellSorted = true;
                    }

                }
            }
            if (!anyCellSorted) {
                break;
            }
        }
    }

    private boolean CompareMAs(Magnetartikel MA1, Magnetartikel MA2) {
        if (SortMethod == 0) {
            return MA1.getSort2().compareTo(MA2.getSort2()) > 0;
        }
        return MA1.getSort1().compareTo(MA2.getSort1()) > 0;
    }

    /**
     * Sorts only in list mode, because KeyBList is not used otherwise. It uses the same early-exit
     * bubble sort with CompareMAs and repaints only when tab 1 is visible.
     */
    public void SortKeyBList() {
        if (MaEnabled == false) {
            return;
        }
        if (PlanEnabled == true) {
            return;
        }
        boolean anyCellSorted = false;
        int length = KeyBList.size();
        for (int i = length; i-- >= 0;) {
            anyCellSorted = false;
            for (int j = 0; j < i; j++) {
                if (j + 1 < KeyBList.size()) {
                    if (CompareMAs((Magnetartikel) KeyBList.elementAt(j), (Magnetartikel) KeyBList.elementAt(j + 1))) {
                        Magnetartikel tmp = ((Magnetartikel) KeyBList.elementAt(j));
                        KeyBList.setElementAt(KeyBList.elementAt(j + 1), j);
                        KeyBList.setElementAt(tmp, j + 1);
                        anyCellSorted = true;
                    }
                }
            }
            if (!anyCellSorted) {
                break;
            }
        }
        if (CurrentTab == 1) {
            maCont.repaint();
        }
    }

    // Reads the server stream and dispatches messages of the form [Type Identifier Data]
    static class EchoThread extends Thread {

        /**
         * The reader shares the socket's output stream only so readLine can flush pending commands
         * before each read.
         */
        private DataInputStream in;
        private DataOutputStream out;
        boolean running;
        boolean killme;
        private wdpremotestart parent;
        String Message;

        EchoThread(DataInputStream input, wdpremotestart parent, DataOutputStream output) {
            running = true;
            killme = false;
            Message = "";
            in = input;
            out = output;
            this.parent = parent;
        }

        /**
         * Only sets the flag. The loop checks it before each read and after each dispatched
         * message, and readLine checks it at entry.
         */
        public void cancelMe() {
            killme = true;
        }

        // Returns all currently available data; "" if nothing new but a message is pending, null otherwise
        String readLine(DataInputStream r, int l) throws Exception {
            if (killme) {
                return null;
            }
            try {
                out.flush();
                sleep(1);
                int avai = r.available();
                if (avai == 0) {
                    if (l > 0) {
                        return "";
                    } else {
                        return null;
                    }
                }
                String s = "";
                while (avai > 0) {
                    byte[] bt = null;
                    bt = new byte[avai];
                    int n = r.read(bt, 0, avai);
                    s += new String(bt, 0, n);
                    out.flush();
                    avai = r.available();
                }

                if (s.equals("")) {
                    s = null;
                }

                return s;
            }
            catch (Exception e) {
                // After cancelMe the streams are being closed; the thread then ends quietly.
                if (!killme) {
                    parent.errorMessage(e.toString());
                }
            }

            return null;
        }


        /**
         * Each loop pass appends newly read text to Message and dispatches at most one complete
         * message. Because readLine returns "" while text is buffered, several messages that
         * arrived together are handled one per pass. When both buffer and socket are empty the
         * inner loop ends and the outer loop starts reading again.
         */
        public void run() {
            String NachrichtTyp = "";
            String Identifier = "";
            String Data = "";
            while (running) {
                if (killme) {
                    return;
                }

                try {
                    String s;
                    while (((s = readLine(in, Message.length())) != null) && !killme) {

                        if (s != null) {
                            Message += s;
                        }

                        // Splits on the first two spaces after "[": "[Reply LokList a;b c]" gives
                        // type "Reply", identifier "LokList" and data "a;b c". "[Event Go]" has no
                        // second space before "]", so the identifier is "Go" and the data is
                        // empty.
                        int Anfang = Message.indexOf("[");
                        if (Anfang >= 0) {
                            int Ende = Message.indexOf("]", Anfang);
                            if (Ende > 0) {
                                int i;
                                int j;

                                i = Message.indexOf(" ", Anfang);
                                if (i > 0) {
                                    NachrichtTyp = Message.substring(1 + Anfang, i);
                                    j = Message.indexOf(" ", i + 1);
                                    if ((j > 0) && (j < Ende)) {
                                        Identifier = Message.substring(i + 1, j);
                                        if (Ende > j) {
                                            Data = Message.substring(j + 1, Ende);

                                            parent.ProcessMessage(NachrichtTyp, Identifier, Data);
                                            if (killme) {
                                                return;
                                            }
                                        }
                                    }
                                    else if (Ende > i) {
                                        Identifier = Message.substring(i + 1, Ende);
                                        Data = "";

                                        parent.ProcessMessage(NachrichtTyp, Identifier, Data);
                                        if (killme) {
                                            return;
                                        }
                                    }
                                }
                                // Everything up to and including "]" is dropped, including text
                                // before "[" and a message without any space. A "[" whose "]" has
                                // not arrived yet stays in Message until more text comes.
                                Message = Message.substring(Ende + 1);

                            }
                        }

                    }

                }
                catch (Exception e) {
                    // An exception after cancelMe ends the thread quietly; any other one goes to
                    // errorMessage, which ends the MIDlet.
                    if (killme) {
                        return;
                    }
                    parent.errorMessage(e.toString());
                }

            }

        }
    }
}
