/*
 * Supplies the Swing Metal look-and-feel theme in one of two modes, the stock default or an
 * enlarged mode. valueOf selects the mode and first calls setDefault, which rebuilds every shared
 * static font from a 12-point Arial base. The enlarged theme's getters return those static fonts,
 * so they are null until setDefault has run. factor and fontAmpliado must be set before valueOf
 * for the enlarged sizes and face to apply.
 */
package ve.com.megasoft.universal;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalTheme;

public final class ThemeMetal {

	/**
	 * Set to true only when the enlarged mode is chosen; choosing the default leaves it as it was.
	 */
	public static boolean isModoAmpliado=false;
	public static Dimension jbtDimension = new Dimension(0, 0);
	
	public static final String DEFAULT = "Default"; 
	public static final String MODO_AMPLIADO = "modoAmpliado"; 

	public static final MetalTheme THEME_DEFAULT = new Default();
	/**
	 * Both themes are single shared instances; their fonts change whenever setDefault rebuilds the
	 * statics.
	 */
	public static final MetalTheme THEME_MODO_AMPLIADO = new modoAmpliado();
	public static final Dimension dJFormattedTextField = new Dimension(430,27);

	
	/**
	 * Overrides nothing, so the default mode uses DefaultMetalTheme fonts, not the statics
	 * computed for null mode.
	 */
	private static class Default extends DefaultMetalTheme {
	}
	
	private final static int FONT_SIZE = 12;
	private final static String FONT_DEFAULT = "Arial";
	public static String fontAmpliado = "Arial";
	/**
	 * Points added to the 12-point base in enlarged mode, plus one more: factor 0 gives 13 and
	 * factor 4 gives 17.
	 */
	public static int factor=0;
	
	public static int jBottonWidth=0;
	public static int jBottonHeight=0;
	public static int jComboHeight=0;
	
	protected static FontUIResource baseFont;
	protected static FontUIResource controlFont;
	protected static FontUIResource menuFont;
	protected static FontUIResource smallFont;
	protected static FontUIResource systemFont;
	public static FontUIResource userFont;
	public static FontUIResource labelFont;
	protected static FontUIResource windowFont;
	private static Font dialogoFont;
	
	
	/**
	 * The mode name is compared case-insensitively; any other value, including "Default", selects
	 * the default theme.
	 */
	public static MetalTheme valueOf(String aText) {
		if (aText.equalsIgnoreCase(ThemeMetal.MODO_AMPLIADO)) {
			isModoAmpliado = true;
			setDefault(MODO_AMPLIADO);
			return THEME_MODO_AMPLIADO;
		} else {
			setDefault(DEFAULT);
			return THEME_DEFAULT;
		}
	}

	/**
	 * Reads the static fonts at call time, so they reflect the latest setDefault run.
	 */
	private static class modoAmpliado extends DefaultMetalTheme{
		@Override
		public FontUIResource getControlTextFont() {
			return controlFont;
		}
		@Override
		public FontUIResource getSystemTextFont() {
			return systemFont;
		}
		@Override
		public FontUIResource getUserTextFont() {
			return userFont;
		}
		@Override
		public FontUIResource getMenuTextFont() {
			return controlFont;
		}
		@Override
		public FontUIResource getWindowTitleFont() {
			return windowFont;
		}
		@Override
		public FontUIResource getSubTextFont() {
			return controlFont;
		}
		
		/**
		 * Adds font entries for titled borders, combo boxes and buttons after the superclass
		 * entries.
		 */
		@Override
		public void addCustomEntriesToTable( UIDefaults aTable )
	      {
		        super.addCustomEntriesToTable(aTable);	       
		        aTable.put( "TitledBorder.font", dialogoFont );
		        aTable.put( "JComboBox.font", userFont);
		        aTable.put( "JButton.font", userFont);
	          
	      }
	}
		
	
	private static FontUIResource _getControl(String modo) {
		
		if (modo == null)
		{
			controlFont = baseFont;
		}
		else
		{
			// With the 12-point base, size is 12 + factor + 1, truncated by intValue. The same
			// formula is used by each enlarged-mode helper below.
			Float size = new Float((baseFont.getSize2D() + factor) + 1);
			controlFont = new FontUIResource(fontAmpliado,Font.BOLD,size.intValue());
		}
        return controlFont;
    }
	
	private static FontUIResource _getMenuTextFont(String modo) {
		
		if (modo == null)
		{
			menuFont = baseFont;
		}
		else
		{
			Float size = new Float((baseFont.getSize2D() + factor) + 1);
			menuFont = new FontUIResource(fontAmpliado,Font.PLAIN,size.intValue());
		}
        return menuFont;
    }
	
	private static FontUIResource _getSubTextFont(String modo) {
		
		// In default mode the sub-text font is fixed at 10 points in fontAmpliado, not baseFont.
		if (modo == null)
			smallFont = new FontUIResource(fontAmpliado,Font.PLAIN,FONT_SIZE-2);
		else
		{
			Float size = new Float((baseFont.getSize2D() + factor) + 1);
			smallFont = new FontUIResource(fontAmpliado,Font.PLAIN,size.intValue());
		}
        return smallFont;
    }
	
	private static FontUIResource _getSystemTextFont(String modo) {
		
		if (modo == null)
			systemFont = baseFont;
		else
		{
			Float size = new Float((baseFont.getSize2D() + factor) + 1);
			systemFont = new FontUIResource(fontAmpliado,Font.PLAIN,size.intValue());
		}
        return systemFont;
    
    }
	
	private static FontUIResource _getUserTextFont(String modo) {
		
		if (modo == null)
			userFont = baseFont;
		else
		{
			Float size = new Float((baseFont.getSize2D() + factor) + 1);
			userFont = new FontUIResource(fontAmpliado,Font.PLAIN,size.intValue());
		}
        return userFont;

    }
	
	private static FontUIResource _getLabelTextFont(String modo) {
		
		if (modo == null)
			labelFont = baseFont;
		else
		{
			Float size = new Float((baseFont.getSize2D() + factor) + 1);
			labelFont = new FontUIResource(fontAmpliado,Font.BOLD,size.intValue());
		}
        return labelFont;

    }
	
	private static FontUIResource _getWindowTitleFont(String modo) {
		
		if (modo == null)
			windowFont = baseFont;
		else
		{
			Float size = new Float((baseFont.getSize2D() + factor) + 1);
			windowFont = new FontUIResource(fontAmpliado,Font.PLAIN,size.intValue());
		}
        return windowFont;
    }
	
	
	private static Font _getFontDialogo(String modo) {
		
		// Default mode yields a plain Font of 11 points; enlarged mode yields a FontUIResource.
		if (modo == null)
			dialogoFont = new Font("Dialog",Font.BOLD,FONT_SIZE-1);
		else
		{
			Float size = new Float((baseFont.getSize2D() + factor) + 1);
			dialogoFont = new FontUIResource("Dialog",Font.BOLD,size.intValue());
		}
        return dialogoFont;
    }
	
	
	/**
	 * Recomputes every static font for the given mode; the helpers assign the fields themselves,
	 * so their return values are ignored.
	 */
	public static void setDefault(String modo) {
		
		// baseFont must be rebuilt first, because every helper reads its size or uses it directly.
		baseFont = new FontUIResource( FONT_DEFAULT, Font.PLAIN, FONT_SIZE );
		// "Default" is mapped to null, which is the value the helpers test for; any other string,
		// not only "modoAmpliado", selects the enlarged sizes.
		if (DEFAULT.equals(modo)) modo = null;
		
		controlFont = null; _getControl(modo);
		systemFont = null; _getSystemTextFont(modo);
		userFont = null; _getUserTextFont(modo);
		labelFont = null; _getLabelTextFont(modo);
		smallFont = null; _getSubTextFont(modo);
		windowFont = null; _getWindowTitleFont(modo);
		menuFont = null; _getMenuTextFont(modo);
		dialogoFont = null; _getFontDialogo(modo);
	}
}
