/*
 * Builds Swing Metal themes that either keep the standard look or enlarge every font. valueOf
 * picks the theme from a mode name and first calls setDefault, which rebuilds the shared static
 * font fields from a 12-point Arial base and the public factor and fontAmpliado settings. The
 * enlarged theme's getters and table entries only return those static fields, so setDefault must
 * run before that theme is installed; otherwise they hold null or stale fonts. The Default theme
 * overrides nothing.
 */
package ve.com.megasoft.forma;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalTheme;

public final class ThemeMetal {
  
  public static boolean  isModoAmpliado=false;
  
  public static Dimension jbtDimension=new Dimension(0,0);
  public static final String DEFAULT = "Default";
  public static final String MODO_AMPLIADO="modoAmpliado";
  public static final MetalTheme THEME_DEFAULT = new  Default();
  public static final MetalTheme THEME_MODO_AMPLIADO = new  modoAmpliado();
  public static final Dimension dJFormattedTextField=new Dimension(430,27);
  private static final int FONT_SIZE = 12;
  private static final String FONT_DEFAULT = "Arial";
  public static String fontAmpliado="Arial";
  public static int factor=0;
  public static int jBottonWidth=0;
  public static int jBottonHeight=0;
  public static int jComboHeight=0;
  protected static FontUIResource baseFont;
  protected static FontUIResource controlFont;
  protected static FontUIResource menuFont;
  protected static FontUIResource smallFont;
  protected static FontUIResource systemFont;
  public  static FontUIResource userFont;
  public  static FontUIResource labelFont;
  protected static FontUIResource windowFont;
   private static Font dialogoFont;
  
  /**
   * Matching ignores case, so "MODOAMPLIADO" also selects the enlarged theme. Any other text,
   * including null-safe-looking unknown names, falls through to the standard theme; a null
   * argument throws NullPointerException on the equalsIgnoreCase call.
   */
  public static MetalTheme valueOf(String aText) {
    
    if (aText.equalsIgnoreCase(MODO_AMPLIADO)){
      isModoAmpliado=true;
      ve.com.megasoft.forma.ThemeMetal.setDefault(MODO_AMPLIADO);;
      return THEME_MODO_AMPLIADO;
    }
    ve.com.megasoft.forma.ThemeMetal.setDefault(DEFAULT);
    return THEME_DEFAULT;
  }
  
  private static class Default extends DefaultMetalTheme {
  }
  
  /**
   * Modelo  en donde se define el tamano de la fuente
   */
  private static class modoAmpliado extends DefaultMetalTheme {

   /**
    * Devuelve el tipo de fuente a utilizar para crear nuestro diseno
    * @return controlFont
    */
    public FontUIResource getControlTextFont() {
      return controlFont;
    }
    
    public FontUIResource getSystemTextFont() {
      return systemFont;
    }
    
    public FontUIResource getUserTextFont() {
      return userFont;
    }
    
    public FontUIResource getMenuTextFont() {
      return controlFont;
    }
    
    public FontUIResource getWindowTitleFont() {
      return windowFont;
    }
    
    public FontUIResource getSubTextFont() {
      return controlFont;
    }
   
    /**
     * Adds titled-border and combo-box fonts from the static fields as they are when the look and
     * feel installs this theme; later setDefault calls do not update an installed table.
     */
    public void addCustomEntriesToTable(UIDefaults table) {
      super.addCustomEntriesToTable(table);
      table.put("TitledBorder.font",dialogoFont);
      table.put("JComboBox.font", userFont);
      
    }
    
    
  }
  
  private static FontUIResource _getControl(String modo) {
    if (modo==null	) {
      controlFont = baseFont;
    } else {
      // Enlarged size is base plus factor plus one, truncated to int; with factor 3 the font is 12
      // + 3 + 1 = 16 points, and a negative factor shrinks it.
      Float size=new Float(baseFont.getSize2D() + (ve.com.megasoft.forma.ThemeMetal.factor) + 1.0f);
      controlFont = new FontUIResource(ve.com.megasoft.forma.ThemeMetal.fontAmpliado, Font.BOLD , size.intValue());
    }
    return controlFont;
  }
  
  private static FontUIResource _getMenuTextFont(String modo) {
    if (modo==null	) {
      menuFont = baseFont;
    } else {
      Float size=new Float(baseFont.getSize2D() + (ve.com.megasoft.forma.ThemeMetal.factor) + 1.0f);
      menuFont = new FontUIResource(ve.com.megasoft.forma.ThemeMetal.fontAmpliado, Font.PLAIN, size.intValue() );
    }
    return menuFont;
  }
  
  private static FontUIResource _getSubTextFont(String modo) {
    if (modo==null	) {
      // Unlike the other helpers, the standard case does not reuse baseFont: it uses fontAmpliado
      // at 10 points.
      smallFont = new FontUIResource(fontAmpliado, Font.PLAIN, FONT_SIZE - 2);
    } else {
      Float size=new Float(baseFont.getSize2D() + (factor) + 1.0f);
      smallFont = new FontUIResource(fontAmpliado, Font.PLAIN, size.intValue() );
    }
    return smallFont;
  }
  
  private static FontUIResource _getSystemTextFont(String modo) {
    if (modo==null	) {
      systemFont = baseFont;
    } else {
      Float size=new Float(baseFont.getSize2D() + (ve.com.megasoft.forma.ThemeMetal.factor) + 1.0f);
      systemFont = new FontUIResource(fontAmpliado, Font.PLAIN, size.intValue() );
    }
    return systemFont;
  }
  
  private static FontUIResource _getUserTextFont(String modo) {
    if (modo==null	) {
      userFont = baseFont;
    } else {
      Float size=new Float(baseFont.getSize2D() + (ve.com.megasoft.forma.ThemeMetal.factor) + 1.0f);
      userFont = new FontUIResource(fontAmpliado, Font.PLAIN, size.intValue());
    }
    return userFont;
  }
  
  private static FontUIResource _getLabelTextFont(String modo) {
    if (modo==null	) {
      labelFont = baseFont;
    } else {
      Float size=new Float(baseFont.getSize2D() + (ve.com.megasoft.forma.ThemeMetal.factor) + 1.0f);
      labelFont = new FontUIResource(fontAmpliado, Font.BOLD, size.intValue());
    }
    return labelFont;
  }
  
  private static FontUIResource _getWindowTitleFont(String modo) {
    
    if (modo==null	) {
      windowFont = baseFont;
    } else {
      Float size=new Float(baseFont.getSize2D() + (ve.com.megasoft.forma.ThemeMetal.factor) + 1.0f);
      windowFont = new FontUIResource(fontAmpliado, Font.PLAIN, size.intValue() );
    }
    return windowFont;
  }
  
  private static Font _getFontDialogo(String modo) {
    
    if (modo==null	) {
      // Standard dialog font is a plain Font, not a FontUIResource, so it is always Dialog bold 11
      // regardless of factor.
      dialogoFont =  new Font("Dialog", Font.BOLD, 11);
    } else {
      Float size=new Float(baseFont.getSize2D() + (ve.com.megasoft.forma.ThemeMetal.factor) + 1.0f);
      dialogoFont = new FontUIResource("Dialog", Font.BOLD, size.intValue() );
    }
    return dialogoFont;
  }

  /**
   * Each call rebuilds all eight fonts, so changing factor or fontAmpliado only takes effect after
   * calling this (directly or through valueOf).
   */
  public static void setDefault(String modo) {
    // Rebuilt first because every helper's enlarged branch derives its size from baseFont.
    baseFont = new FontUIResource(FONT_DEFAULT, Font.PLAIN, FONT_SIZE);
    // DEFAULT becomes null so helpers take their standard branch; any other string, not just
    // MODO_AMPLIADO, produces enlarged fonts.
    if (DEFAULT.equals(modo)) modo = null;

    controlFont = null;
    _getControl(modo);

    systemFont = null;
    _getSystemTextFont(modo);
    
    userFont = null;
    _getUserTextFont(modo);
    
    labelFont = null;
    _getLabelTextFont(modo);
    
    smallFont = null;
    _getSubTextFont(modo);
    
    windowFont = null;
    _getWindowTitleFont(modo);
    
    menuFont = null;
    _getMenuTextFont(modo);
    
    dialogoFont = null;
    _getFontDialogo(modo);
    
  }

}
