/*
 * Runs the game applet inside Main's frame by supplying what a browser would: a fixed document
 * base and a parameter map filled through putParameter. It reads the superclass's private
 * minecraft field by reflection so it can push size changes into the game object and hand that
 * object to a Compass once init has run.
 */
import com.mojang.minecraft.MinecraftApplet;
import com.mojang.minecraft.k;

import java.awt.Dimension;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MainApplet extends MinecraftApplet {
	
	private Main main;
	private Map<String, String> parameters;
	public k minecraft;
	
	/**
	 * Cleared the first time reflection fails, so later resizes stop retrying.
	 */
	private boolean tryAccess = true;
	
	public MainApplet(Main main) {
		this.main = main;
		this.parameters = new HashMap<String, String>();
	}
	
	public URL getDocumentBase() {
		try {
			return new URL("http://minecraft.net:80/play.jsp");
		} catch (Exception ex) {
			// shouldn't happen
			System.err.println("Exception: " + ex.toString());
			return null;
		}
	}
	
	public void putParameter(String name, String value) {
		parameters.put(name, value);
	}
	
	public String getParameter(String name) {
		return parameters.get(name);
	}
	
	public void resize(Dimension d) {
		super.resize(d);
    	if (tryAccess) {
        	minecraft = getMinecraft();
        	if (minecraft != null) {
            	// The game fields a and b receive the new width and height.
            	minecraft.a = d.width;
            	minecraft.b = d.height;
        	}
    	}
	}
	

	public k getMinecraft() {
		try {
			Field f = MinecraftApplet.class.getDeclaredField("minecraft");
			f.setAccessible(true);
			return (k) f.get(this);
		} catch (Exception e) {
			System.err.println("Could not access private field; returning null: " + e);
	    	tryAccess = false;
			return null;
		}
	}

	public void init() {
		super.init();
		// Compass schedules its own repeating timer on construction, so no reference to it is kept
		// here.
		new Compass(this.main, getMinecraft());
	}
}
