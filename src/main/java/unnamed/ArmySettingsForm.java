/*
 * Holds the aiming settings in static fields, loads them once from the "WapVip_Army_v9" record
 * store when the class initializes, and lets the user edit them on this form. The form's OK
 * handler validates the entries, applies a preset through chonHS and writes the values back with
 * saveSettings. The static draw methods read the same fields on every frame: drawHitCount labels a
 * projectile's hp, and drawTrajectory copies the strengths into the projectile, then simulates and
 * draws a predicted path with preset-specific marks. checkIntegrity can set
 * TerrainMidlet.integrityFailed, which stops loading, stops OK from saving and stops the path from
 * being drawn.
 */
package unnamed;

import coreLG.Screens;
import coreLG.TerrainMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Settings form, and also the shared static store for settings that the drawing code and the menu
 * builder read without an instance.
 */
public class ArmySettingsForm extends Form
implements CommandListener{
    /**
     * Ten exclusive entries whose 0-based index maps to preset 1..10 through chonHS.
     */
    private ChoiceGroup presetChoice;
    /**
     * Multiple-choice list where index 0 drives showHitCount and index 1 drives showAimLine.
     */
    private ChoiceGroup displayChoice;
    private TextField strengthField1;
    private TextField strengthField2;
    private TextField gravityField;
    private TextField forceFactorField;
    private TextField windFactorField;
    /**
     * Physics factors for the predicted path. The static block and saveSettings keep them in the
     * same record order as the ints and booleans that follow.
     */
    public static float gravity;
    public static float forceFactor;
    public static float windFactor;
    // maxStrength is the second bar's strength for the two-bar presets; preset is 1-based.
    public static int maxStrength;
    public static int firstBarStrength;
    public static int preset;
    /**
     * When true, drawTrajectory draws the simulated path. When false, only the aim line can still
     * appear.
     */
    public static boolean showTrajectory;
    public static boolean showHitCount;
    public static boolean showAimLine;
    /**
     * Overlay image that drawTrajectory draws for preset 10.
     */
    public static Image kd2;
    /**
     * Stream and store handles shared by the static loader and saveSettings. rms is reopened and
     * closed on each use rather than held open.
     */
    public static ByteArrayInputStream bis;
    public static DataInputStream dis;
    public static RecordStore rms;
    static{
        // Defaults stay in force when the store is empty, integrity has failed, or loading throws
        // before a field is read.
        gravity = 1.0f;
        forceFactor = 2.0f;
        windFactor = 0.0f;
        maxStrength = 30;
        firstBarStrength = 30;
        preset = 2;
        showAimLine = true;
        showHitCount = true;
        showTrajectory = true;
        try{
            // The image is loaded first, so a failure here skips the store read entirely and
            // leaves every default and a null rms.
            kd2 = Image.createImage("/WapVip/kd2.png");
            rms = RecordStore.openRecordStore("WapVip_Army_v9",true);
            // Only record 1 is read, and it is read only when the store holds a record.
            if(rms.getNumRecords() != 0 && !TerrainMidlet.integrityFailed){
                bis = new ByteArrayInputStream(rms.getRecord(1));
                dis = new DataInputStream(bis);
                // The read order must match the write order in saveSettings: three floats, three
                // ints, three booleans. A shorter record throws midway, and the fields read up to
                // that point keep their loaded values.
                gravity = dis.readFloat();
                forceFactor = dis.readFloat();
                windFactor = dis.readFloat();
                maxStrength = dis.readInt();
                firstBarStrength = dis.readInt();
                preset = dis.readInt();
                showTrajectory = dis.readBoolean();
                showHitCount = dis.readBoolean();
                showAimLine = dis.readBoolean();
                dis.close();
                bis.close();
            }
            // The store is closed whether or not a record was read.
            rms.closeRecordStore();
        }catch(Exception ex){
        }
    }
    /**
     * Builds the form from the current static values. The strength fields and their labels depend
     * on preset at this moment and are not rearranged later.
     */
    public ArmySettingsForm(){
        // Form title shown at the top of the settings screen.
        super("C\u00E0i \u0111\u1EB7t");
        this.presetChoice = new ChoiceGroup("C\u00E0i nhanh h\u1EC7 s\u1ED1 cho:",Choice.EXCLUSIVE, new String[]{"T\u00F9y ch\u1ECDn","G\u00E0 m\u00F3ng \u0111\u1ECF","Grannos","JohnDoe"
                    ,"Gunner","Apache","Magenta","Bay + B52","Bom ph\u00E1 \u0111\u1EA5t","Khoan \u0111\u1EA5t 2"}, null);
        // The list index is 0-based. A stored preset outside 1..10 makes this call throw and the
        // form cannot be built.
        this.presetChoice.setSelectedIndex(preset-1, true);

        // Only showHitCount and showAimLine appear here. Both start from their current static
        // values.
        this.displayChoice = new ChoiceGroup("Hi\u1EC7n:", Choice.MULTIPLE, new String[]{"Ch\u1EC9 s\u1ED1 m\u00E1u","\u0110\u01B0\u1EDDng k\u1EBB th\u1EB3ng"},null);
        this.displayChoice.setSelectedIndex(0, showHitCount);
        this.displayChoice.setSelectedIndex(1, showAimLine);

        // The float fields accept free text and rely on the parse in commandAction.
        this.strengthField2 = new TextField("L\u1EF1c b\u1EAFn " + (preset != 2 && preset != 6?" t\u1ED1i \u0111a:":"thanh 2:")
                ,String.valueOf(maxStrength), 10, TextField.NUMERIC);
        // This field is created for every preset but is appended only for presets 2 and 6.
        // Elsewhere it keeps its initial value, which is what the OK handler then parses.
        this.strengthField1 = new TextField("L\u1EF1c b\u1EAFn thanh 1:",String.valueOf(firstBarStrength), 10, TextField.NUMERIC);
        this.gravityField = new TextField("Tr\u1ECDng l\u1EF1c:", String.valueOf(gravity), 10, TextField.ANY);
        this.forceFactorField = new TextField("H\u1EC7 s\u1ED1 l\u1EF1c:", String.valueOf(forceFactor), 10, TextField.ANY);
        this.windFactorField = new TextField("H\u1EC7 s\u1ED1 gi\u00F3:", String.valueOf(windFactor), 10, TextField.ANY);
        // Append order sets screen order: strength field(s), preset list, the three factors, then
        // the display toggles.
        super.append(this.strengthField2);
        // Presets 2 and 6 are the two-bar presets, matching the checks in drawTrajectory.
        if(preset == 2 || preset == 6){
            super.append(this.strengthField1);
        }
        super.append(this.presetChoice);
        super.append(this.gravityField);
        super.append(this.forceFactorField);
        super.append(this.windFactorField);
        super.append(this.displayChoice);
        // commandAction tells the commands apart by type, not by identity.
        super.addCommand(new Command("OK", Command.OK, 1));
        super.addCommand(new Command("Cancel", Command.BACK, 1));
        // The form is its own listener, so both commands reach commandAction below.
        super.setCommandListener(this);
    }

    /**
     * Every path except a rejected entry ends by returning to Screens.gameScreen.
     */
    public void commandAction(Command command, Displayable displayable) {
        // Cancel, and OK while integrityFailed is set, skip all parsing and saving and just leave
        // the form.
        if(command.getCommandType() == Command.OK && !TerrainMidlet.integrityFailed){
            // All five fields are parsed before any setting is assigned, so a rejected entry
            // leaves every stored value unchanged. An entry that does not parse is rejected too.
            // A hidden strengthField1 still holds firstBarStrength from construction.
            float tempGravity = 0, tempForceFactor = 0, tempWindFactor = 0;
            int tempStrength2 = 0, tempStrength1 = 0;
            try{
                tempGravity = Float.parseFloat(gravityField.getString());
                tempForceFactor = Float.parseFloat(forceFactorField.getString());
                tempWindFactor = Float.parseFloat(windFactorField.getString());
                tempStrength2 = Integer.parseInt(strengthField2.getString());
                tempStrength1 = Integer.parseInt(strengthField1.getString());
            }catch(NumberFormatException ex){
                // Zeroing tempGravity is how a parse failure is rejected, since the check below
                // refuses gravity <= 0. The other temps may already hold parsed values, but none
                // of them is assigned.
                tempGravity = 0;
            }
            // Gravity and both strengths must be positive. Force and wind factors may be zero. For
            // example, gravity 0.5, force 0, wind 0, strengths 30 and 20 is accepted.
            if(tempGravity <= 0 || tempForceFactor < 0 || tempWindFactor < 0 || tempStrength2 <= 0 || tempStrength1<=0){
                Alert tbAlert = new Alert("Error", "H\u1EC7 s\u1ED1 nh\u1EADp kh\u00F4ng h\u1EE3p l\u1EC7", null, AlertType.ERROR);
                tbAlert.setTimeout(Alert.FOREVER);
                // The error alert stays until it is dismissed and then returns to this form, so
                // the user's entries are kept for correction.
                Display.getDisplay(TerrainMidlet.instance).setCurrent(tbAlert, displayable);
                return;
            }
            // The typed factors are stored first, then chonHS overwrites them for presets 2 to 9.
            // For example, picking Grannos (index 2) sets gravity to 0.9715 whatever was typed.
            gravity = tempGravity;
            forceFactor = tempForceFactor;
            windFactor = tempWindFactor;
            maxStrength = tempStrength2;
            firstBarStrength = tempStrength1;
            // showTrajectory is not on this form. It is toggled through the menu item built in
            // addMenuItems.
            showHitCount = displayChoice.isSelected(0);
            showAimLine = displayChoice.isSelected(1);
            // chonHS runs after the manual values so that a preset wins. Custom (index 0) and
            // index 9 keep the typed factors.
            chonHS(presetChoice.getSelectedIndex());
            // Persists after every accepted OK, including showTrajectory unchanged from its
            // current value.
            saveSettings();
        }
        Display.getDisplay(TerrainMidlet.instance).setCurrent(Screens.gameScreen);
    }

    /**
     * Draws "hp/maxHp" in bold red, bottom-centred 50 px above the projectile. Nothing is drawn
     * when the option is off or hp is 0 or below.
     */
    public static void drawHitCount(Graphics graphics, Projectile projectile) {
        if(showHitCount && projectile.hp > 0){
            graphics.setColor(0xFF0000);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            graphics.drawString(" " + projectile.hp + "/"
                    + projectile.maxHp, projectile.x
                    , projectile.y - 50, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Called per frame with the current projectile. Any exception ends this frame's drawing
     * silently through the catch below.
     */
    public static void drawTrajectory(Graphics graphics, Projectile projectile) {
        // The try wraps the whole method, so a failure at any point skips the rest of the drawing
        // for this frame.
        try {
            // The power fields are pushed into the projectile on every draw, even when no line is
            // drawn. Two-bar presets 2 and 6 aim with firstBarStrength; all others aim with
            // maxStrength.
            projectile.maxPower = maxStrength;
            projectile.firstBarPower = firstBarStrength;
            if(preset == 2 || preset == 6){
                projectile.activePower = firstBarStrength;
            }else{
                projectile.activePower = maxStrength;
            }
            // The aim line starts 11 px above the projectile and extends 100 times the velocity.
            // Screen y subtracts velocityY, so a positive velocityY points up.
            if(showAimLine){
                graphics.setColor(0xFF0000);
                graphics.drawLine(projectile.x, projectile.y - 11, projectile.x +
                        (projectile.velocityX)*100, projectile.y - 11 - projectile.velocityY*100);
            }

            // The aim line above is drawn even when integrity has failed. Only the simulated path
            // and the preset marks are gated.
            if(!showTrajectory || TerrainMidlet.integrityFailed){
                return;
            }
            // Colour 255 is pure blue (0x0000FF) for the path.
            graphics.setColor(255);
            // The path starts at the same point as the aim line.
            float drawX = projectile.x;
            float drawY = projectile.y- 11;
            float speedX = projectile.velocityX;
            float speedY = projectile.velocityY;
            // Wind splits into a horizontal part and a vertical part, both scaled by windFactor/100.
            // Gravity is subtracted from the vertical part, giving a net vertical acceleration.
            float accelerationX=(float)((Math.cos(Math.toRadians(ShootingViewPort.windAngle))*ShootingViewPort.windStrength) * windFactor/100);
            // Example: windAngle 90, windStrength 50, windFactor 1, gravity 1 gives accelerationX
            // about 0 and accelerationY = 50 * 1 / 100 - 1 = -0.5.
            float accelerationY=(float)(Math.sin(Math.toRadians(ShootingViewPort.windAngle))*ShootingViewPort.windStrength * windFactor/100 - gravity);
            // Each step moves by the mean velocity over the step, (v + a/2) times forceFactor, and
            // screen y grows downward. Example: velocityY 10, gravity 1, windFactor 0, forceFactor 2
            // gives a first step of (10 - 0.5) * 2 = 19 px up, after which speedY is 9.
            for(int i = 0; i < 100; i++){
                // The path is capped at 100 steps. Nothing stops it at the screen edge or the
                // terrain.
                float newDrawX = drawX + (speedX +  accelerationX/2)*forceFactor;
                float newDrawY = drawY - (speedY +  accelerationY/2)*forceFactor;
                speedX += accelerationX;
                speedY += accelerationY;
                // the Magenta preset uses its own equation
                if(preset == 7){
                    // For Magenta the step is recomputed from the already updated speed with a
                    // fixed factor of 2. The acceleration is then replaced by fixed wind 0.6/100
                    // and gravity 1.25, which apply from the second step on, whatever the settings
                    // hold.
                    newDrawX = drawX + (speedX +  accelerationX/2)*2;
                    newDrawY = drawY - (speedY +  accelerationY/2)*2;
                    accelerationX=(float)((Math.cos(Math.toRadians(ShootingViewPort.windAngle))*ShootingViewPort.windStrength) * 0.6/100);
                    accelerationY=(float)(Math.sin(Math.toRadians(ShootingViewPort.windAngle))*ShootingViewPort.windStrength * 0.6/100 - 1.25);
                    // Once the next point lies lower on screen than the current one (past the
                    // apex), the path is not drawn. Instead one line runs from the launch point to
                    // the apex, and another from the launch point mirrored about the apex x
                    // (launch height) back to the apex. The loop then ends.
                    if(newDrawY > drawY){
                        graphics.setColor(0xFF00CC);
                        graphics.drawLine(projectile.x, projectile.y - 11, (int)drawX, (int)drawY);
                        graphics.drawLine((int)(projectile.x + 2*(drawX - projectile.x)), projectile.y - 11
                                , (int)drawX, (int)drawY);
                        break;
                    }
                }
                // Step numbers 2 to 30 are labelled for presets 2 and 6. When firstBarStrength is 18
                // or less, only every third step is labelled.
                if((preset == 2 || preset == 6)&& i > 1 && i < 31){
                    // Above 18 every step from 2 to 30 is numbered, which would crowd the labels
                    // at low strength.
                    if(firstBarStrength > 18){
                        graphics.drawString("" + i, (int)newDrawX, (int)newDrawY, Graphics.HCENTER | Graphics.BASELINE);
                    }else{
                        if(i%3 == 0)
                            graphics.drawString("" + i, (int)newDrawX, (int)newDrawY, Graphics.HCENTER | Graphics.BASELINE);
                    }
                }
                // Each step joins the previous point to the new one. The float positions are
                // truncated to int for drawing.
                graphics.drawLine((int)drawX, (int)drawY, (int)newDrawX, (int)newDrawY);
                drawX= newDrawX;
                drawY=newDrawY;
            }
            // Marks drawn after the path. Presets 2, 3, 4, 5, 8 and 10 add marks. Presets 1, 6, 7
            // and 9 add none.
            switch(preset){
                // Red numbers 2 to 15 are placed along the straight launch direction at velocity
                // times fixed multipliers (2.7 up to 15.66), not on the curved path. Green angle
                // labels follow.
                case 2:
                    graphics.setColor(0xff0000);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    graphics.drawString("2", projectile.x + (int)(projectile.velocityX*2.7), projectile.y -
                            (int)(projectile.velocityY*2.7), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("3", projectile.x + (int)(projectile.velocityX*3.7), projectile.y -
                            (int)(projectile.velocityY*3.7), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("4", projectile.x + (int)(projectile.velocityX*4.7), projectile.y -
                            (int)(projectile.velocityY*4.7), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("5", projectile.x + (int)(projectile.velocityX*5.7), projectile.y -
                            (int)(projectile.velocityY*5.7), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("6", projectile.x + (int)(projectile.velocityX*6.67), projectile.y -
                            (int)(projectile.velocityY*6.67), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("7", projectile.x + (int)(projectile.velocityX*7.67), projectile.y -
                            (int)(projectile.velocityY*7.67), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("8", projectile.x + (int)(projectile.velocityX*8.67), projectile.y -
                            (int)(projectile.velocityY*8.67), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("9", projectile.x + (int)(projectile.velocityX*9.66), projectile.y -
                            (int)(projectile.velocityY*9.66), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("10", projectile.x + (int)(projectile.velocityX*10.66), projectile.y -
                            (int)(projectile.velocityY*10.66), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("11", projectile.x + (int)(projectile.velocityX*11.66), projectile.y -
                            (int)(projectile.velocityY*11.66), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("12", projectile.x + (int)(projectile.velocityX*12.66), projectile.y -
                            (int)(projectile.velocityY*12.66), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("13", projectile.x + (int)(projectile.velocityX*13.66), projectile.y -
                            (int)(projectile.velocityY*13.66), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("14", projectile.x + (int)(projectile.velocityX*14.66), projectile.y -
                            (int)(projectile.velocityY*14.66), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("15", projectile.x + (int)(projectile.velocityX*15.66), projectile.y -
                            (int)(projectile.velocityY*15.66), Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.setColor(0x0FFF00);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    // Angle labels 89° down to 74° alternate left and right of the projectile,
                    // stepping 35 px outward and sitting 40 px above it.
                    graphics.drawString("89\u00B0", projectile.x - 35
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("88\u00B0", projectile.x + 35
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("87\u00B0", projectile.x - 70
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("86\u00B0", projectile.x + 70
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("85\u00B0", projectile.x - 105
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("84\u00B0", projectile.x + 105
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("83\u00B0", projectile.x - 140
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("82\u00B0", projectile.x + 140
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("81\u00B0", projectile.x - 175
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("80\u00B0", projectile.x + 175
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("79\u00B0", projectile.x - 210
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("78\u00B0", projectile.x + 210
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("77\u00B0", projectile.x - 245
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("76\u00B0", projectile.x + 245
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("75\u00B0", projectile.x - 280
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("74\u00B0", projectile.x + 280
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                // Same angle labels as preset 2, in magenta and bold, stepping 70 px apart.
                case 3:
                    graphics.setColor(0xFF33FF);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    graphics.drawString("89\u00B0", projectile.x - 70
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("88\u00B0", projectile.x + 70
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("87\u00B0", projectile.x - 140
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("86\u00B0", projectile.x + 140
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("85\u00B0", projectile.x - 210
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("84\u00B0", projectile.x + 210
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("83\u00B0", projectile.x - 280
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("82\u00B0", projectile.x + 280
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("81\u00B0", projectile.x - 350
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("80\u00B0", projectile.x + 350
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("79\u00B0", projectile.x - 420
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("78\u00B0", projectile.x + 420
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("77\u00B0", projectile.x - 490
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("76\u00B0", projectile.x + 490
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("75\u00B0", projectile.x - 560
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("74\u00B0", projectile.x + 560
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                // Presets 4 and 8 share blue bold angle labels stepping 80 px apart.
                case 4:
                case 8:
                    graphics.setColor(255);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    graphics.drawString("89\u00B0", projectile.x - 80
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("88\u00B0", projectile.x + 80
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("87\u00B0", projectile.x - 160
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("86\u00B0", projectile.x + 160
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("85\u00B0", projectile.x - 240
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("84\u00B0", projectile.x + 240
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("83\u00B0", projectile.x - 320
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("82\u00B0", projectile.x + 320
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("81\u00B0", projectile.x - 400
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("80\u00B0", projectile.x + 400
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("79\u00B0", projectile.x - 480
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("78\u00B0", projectile.x + 480
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("77\u00B0", projectile.x - 560
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("76\u00B0", projectile.x + 560
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("75\u00B0", projectile.x - 640
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("74\u00B0", projectile.x + 640
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    break;

                // Orange angle labels stepping 60 px apart.
                case 5:
                    graphics.setColor(0xFF6600);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    graphics.drawString("89\u00B0", projectile.x - 60
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("88\u00B0", projectile.x + 60
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("87\u00B0", projectile.x - 120
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("86\u00B0", projectile.x + 120
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("85\u00B0", projectile.x - 180
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("84\u00B0", projectile.x + 180
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("83\u00B0", projectile.x - 240
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("82\u00B0", projectile.x + 240
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("81\u00B0", projectile.x - 300
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("80\u00B0", projectile.x + 300
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("79\u00B0", projectile.x - 360
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("78\u00B0", projectile.x + 360
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("77\u00B0", projectile.x - 420
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("76\u00B0", projectile.x + 420
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("75\u00B0", projectile.x - 480
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("74\u00B0", projectile.x + 480
                            , projectile.y - 40, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                // The image is top-centred 40 px above the projectile.
                case 10: //khoan dat 2
                    graphics.drawImage(kd2, projectile.x
                            , projectile.y - 40, Graphics.HCENTER | Graphics.TOP);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The items are inserted at positions 0 to 2, pushing existing entries down. The trajectory
     * label reflects showTrajectory at the moment the list is built.
     */
    public static void addMenuItems(Vector menuItems) {
        // Each insert goes to a fixed index after the one before, so the three items end up first,
        // in this order, ahead of any existing entries.
        menuItems.insertElementAt(new MenuItem("C\u00C0I \u0110\u1EB6T", new SettingsScreen()), 0);
        // The label is computed once here, so the list must be rebuilt before a changed
        // showTrajectory shows the other label.
        menuItems.insertElementAt(new MenuItem( (showTrajectory?
            "\u1EA8N":"HI\u1EC6N")+" QU\u1EF8 \u0110\u1EA0O VI\u00CAN \u0110\u1EA0N"
            , new TrajectoryToggleScreen()), 1);
        menuItems.insertElementAt(new MenuItem(("TI\u1EC6N \u00CDCH"), new wapviptienich(1)), 2);
    }

    /**
     * Writes one record in the order the static block reads it. It does not check integrityFailed
     * itself, because commandAction gates it.
     */
    public void saveSettings() {
        try{
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(os);
            ds.writeFloat(gravity);
            ds.writeFloat(forceFactor);
            ds.writeFloat(windFactor);
            ds.writeInt(maxStrength);
            ds.writeInt(firstBarStrength);
            ds.writeInt(preset);
            ds.writeBoolean(showTrajectory);
            ds.writeBoolean(showHitCount);
            ds.writeBoolean(showAimLine);
            ds.flush();
            ds.close();
            os.flush();
            // Assigns the shared static rms, which the catch below relies on to close the store.
            rms = RecordStore.openRecordStore("WapVip_Army_v9", true);
            byte bytes[] = os.toByteArray();
            os.close();
            // The first save adds record 1. Later saves overwrite record 1, so the store keeps a
            // single record.
            if(rms.getNumRecords() == 0)
                rms.addRecord(bytes, 0, bytes.length);
            else
                rms.setRecord(1, bytes, 0, bytes.length);
            rms.closeRecordStore();
        }catch(Exception ex){
            // Closing again in the catch covers a failure after opening. If rms is null or already
            // closed, that second error is swallowed.
            try{ rms.closeRecordStore(); }catch(Exception e){ }
        }
    }
    /**
     * index is the 0-based preset list index, and preset stores it plus one. Cases 1 and 10 leave
     * gravity, forceFactor and windFactor as they are.
     */
    public void chonHS(int index){
        // Example: index 4 gives preset 5, which sets gravity 1.252, forceFactor 1.381 and
        // windFactor 0.95.
        preset = index + 1;
        switch (preset) {
            // Custom keeps whatever the form or the store supplied.
            case 1:
                break;
            case 2://ga mong do
                gravity = 0.45f;
                forceFactor = 1f;
                windFactor = 0.125f;
                break;
            case 3://grannos
                gravity = 0.9715f;
                forceFactor = 1.1785f;
                windFactor = 0.286f;
                break;
            // Shares gravity with case 5 but uses a larger force and a lower wind factor.
            case 4:
                gravity = 1.252f;
                forceFactor = 2f;
                windFactor = 0.9f;
                break;
            case 5://gunner
                gravity = 1.252f;
                forceFactor = 1.381f;
                windFactor = 0.95f;
                break;
            case 6://apache
                gravity = 0.75f;
                forceFactor = 0.85f;
                windFactor = 2;
                break;
            case 7: //magenta
                gravity = 1.25f;
                forceFactor = 2;
                windFactor = 0.6f;
                break;
            case 8: //bay + b52
                gravity = 1.5f;
                forceFactor = 2;
                windFactor = 0f;
                break;
            case 9: //bom pha dat
                gravity = 1.35f;
                forceFactor = 1.7f;
                windFactor = 1f;
                break;
        }
    }

    /**
     * Inspects an incoming packet's payload. Only commands 58 and 127 are checked, and any other
     * command leaves the flag as it is.
     */
    public static void checkIntegrity(Packet packet){
        try {
            ByteArrayInputStream os = new ByteArrayInputStream(packet.getData());
            DataInputStream ds = new DataInputStream(os);
            // Short-circuiting means the byte is read only for command 58 and the UTF string only
            // for command 127. Each is compared with a value built by decodeChars.
            if((packet.command == 58 && ds.readByte() != Byte.parseByte(
                    decodeChars(new int[]{
                26,
                29,
                37,
                18
            })
            )) || (packet.command == 127 && !ds.readUTF().equals(
                    decodeChars(new int[]{
                60,
                10,
                8,
                111,
                80,
                26
            })
            ))){
                // The flag is set here and never cleared in this class. Once set, it stops
                // loading, saving through the form and path drawing.
                TerrainMidlet.integrityFailed = true;
            }
        } catch (IOException ex) {
        }

    }

    // each output byte is the sum of a pair of input values
    public static String decodeChars(int[] chars){
        // The output has half as many bytes as the input. With an odd length, the last value is
        // ignored.
        byte result[] = new byte[chars.length/2];
        for(int i = 0; i < chars.length - 1; i +=2){
            // Example: {1, 2, 3, 4} gives bytes 3 and 7. Sums above 127 wrap when cast to byte.
            result[i/2] = (byte)(chars[i] + chars[i + 1]);
        }
        // The bytes are turned into text with the platform default encoding.
        return new String(result);
    }
}
