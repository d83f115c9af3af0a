package ve.com.megasoft.olbPos;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.ProcesoOLBPosException;
import ve.com.megasoft.olbpos.beans.CamposAdicionales;
import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.forma.OwnOptionPane;

/**
 * Runs the OLB screens for the POS. Errors are stored in excProcesoOLB instead of being thrown, so
 * callers must check getExcProcesoOLB after each call.
 */
public class EjecucionOLBPos
{
	/**
	 * Atributo para el manejo de mensajes de log.
	 */
	private static final Logger log = Logger.getLogger( EjecucionOLBPos.class );
	
    public static final String TRX_APROBADA = "00";
    
    public static final String TRX_TIMEOUT_INACTIVIDAD = "AM";
    
	/**
	 * Instancia del controlador principal OLB.
	 */
	private ControladorOlb controladorOlb = null;
    
    /**
     * Excepcion de control de errores OLB.
     */
    private ProcesoOLBPosException excProcesoOLB = null;
    
    /**
     * Codigo de retorno despues de recibir un <tt>estado exitoso</tt> por parte del controlador principal OLB.
     */
    private String codRespuesta = "";
    
    /**
     * Monto recibido cargado desde el controlador principal OLB.
     */
    private String montoServicios = "";
    
    /**
     * Monto aprobado recibido desde el controlador principal OLB.
     */
    private String montoServiciosAprobado = "";
    
    /**
     * Lista que contiene las transacciones OLB realizadas. 
     */
    private List listaTrxServicios = null;

    public ClassThreadOLB threadOLB = null;
	
	/**
	 * Read by the watcher thread: step 1 to 4 (captura, pago, configuracion, cierre) selects
	 * the message mensajeErrorOLB[paso - 1]. It is set before each watcher starts.
	 */
	private int pasoAEjecutar = 0;
	  
	private String[] mensajeErrorOLB = 
	{
		"<html>No se ha registrado servicios" + "<br>" + "\u00bfDesea continuar el proceso?</html>",
		"<html>No se ha recibido confirmacion de pago de servicios" + "<br>" + "\u00bfDesea continuar el proceso?</html>",
		"<html>No se ha completado la configuracion de servicios" + "<br>" + "\u00bfDesea continuar el proceso?</html>",
		"<html>No se ha completado el cierre de servicios" + "<br>" + "\u00bfDesea continuar el proceso?</html>"
	};

	private javax.swing.JFrame parent = new javax.swing.JFrame();
	
	private  int ejeX = 0;
	private  int ejeY = 0;	
        
	/**
	 * Constructor accediendo el repositorio de configuracion OLB.
	 * 
	 * @param frameParent Ventana padre sobre la que se ubican las pantallas OLB.
	 * @param rutaConfOLB Ruta del repositorio de configuracion.
	 * @throws ProcesoOLBPosException
	 */
	public EjecucionOLBPos( javax.swing.JFrame frameParent, String rutaConfOLB ) throws ProcesoOLBPosException
	{
		parent = frameParent;
		// The position is taken once here. Later moves of the parent window do not change where
		// the OLB window opens.
		ejeX = frameParent.getLocation().x;
		ejeY = frameParent.getLocation().y;	
		
		try
		{
			// The cart is emptied at construction so a new session does not carry items from an
			// earlier one.
			controladorOlb = ControladorOlb.getInstance( rutaConfOLB );
		
			//Forzando a borrar el carro de compras.
			controladorOlb.vaciarCarrito();
		}
		catch (Exception e)
		{
			throw new ProcesoOLBPosException(e);
		}
	}

    /**
     * Muestra la ventana principal OLB para capturar los servicios. Actualiza
     * <tt>codRespuesta</tt>, <tt>montoServicios</tt> y en caso de error
     * <tt>excProcesoOLB</tt>.
     * 
     * @param timeOut Tiempo de monitoreo para cerrar la ventana OLB en caso de inactividad. En min.
     */
    public void capturaServicios( int timeOut, CamposAdicionales valoresAdicionales)
    {
    	log.info(timeOut + "");
    	
    	// timeOut is in minutes. For example, 2 gives 120000 ms. Values above 35791 overflow int,
    	// and a negative sleep ends the watcher through its catch-all.
    	if( timeOut > 0)
		{
		    try
			{
		    	/* Se configura el tiempo de espera para cerrar la pantalla en caso de no recibir 
		    	 * interaccion del cajero. */
				int tiempoEspera = timeOut * 60000; 
				pasoAEjecutar=1;
				threadOLB = new ClassThreadOLB(parent, tiempoEspera );
				threadOLB.start();
			}
			catch (Exception e)
			{
			    log.error("error", e);
			    threadOLB.cancel();
				excProcesoOLB = new ProcesoOLBPosException(e);
				return;
			}
		}

		try
		{ 
			excProcesoOLB = null;
			   controladorOlb.setCamposAdicionales( valoresAdicionales );
            controladorOlb.mostrarVentanaPrincipal(ejeX, ejeY);
			BigDecimal montoRecuperado = controladorOlb.getMontoAcumulado();

			// Retornar estados para saber que paso.
			if (timeOut > 0) threadOLB.cancel();
			if (timeOut <= 0 || !threadOLB.isExpirado()) codRespuesta = TRX_APROBADA;
						
			// With a zero amount, montoServicios keeps its earlier value, which is "" on a new
			// instance.
			if( montoRecuperado.doubleValue() != 0 )
			{  
				montoServicios = montoRecuperado.toString();
  		        montoServicios = ve.com.megasoft.util.Conversion.formatMontoString(montoServicios);
			}
			
            log.info(codRespuesta + "");
		}
		catch(Exception e)
		{
		    log.error("error", e);
			excProcesoOLB = new ProcesoOLBPosException(e);
		}
		finally
		{
			// Interrupting the watcher wakes it from its sleep and ends it. This finally block
			// also runs on the error path.
			if (timeOut > 0) threadOLB.cancel();
		}
    }
    
    /**
	 * Procesa el pago de las transacciones del carrito.
	 * <p>
	 * Radicar variables privadas: <tt>excProcesoOLB</tt> en caso de error. Y el <tt>listaTrxServicios</tt>
	 * con la lista de transacciones del carrito.
	 * 
	 * @param timeOut
	 */
	public void aplicarPago( int timeOut, CamposAdicionales valoresAdicionales)
    {
		if (timeOut >  0)
		{
		    try 
			{
		    	/* Se configura el tiempo de espera para cerrar la pantalla en caso de no recibir 
		    	 * interaccion del cajero. */
				int tiempoEspera = timeOut * 60000; 
				pasoAEjecutar=2;
				threadOLB = new ClassThreadOLB(parent, tiempoEspera );
				threadOLB.start();
		    }
		    catch (Exception e) 
			{
		        log.error("error", e);
		        if (timeOut > 0) threadOLB.cancel();
		        excProcesoOLB = new ProcesoOLBPosException(e);
		        return;
			}
		}
	    
	    try
	    {
	    	excProcesoOLB = null;
    			controladorOlb.setCamposAdicionales( valoresAdicionales );
    			
		    // Se recibe un aprobación para realizar el pago.
			listaTrxServicios = controladorOlb.procesarTransacciones();

			BigDecimal montoAprobado = controladorOlb.getMontoAprobadas();   			
			montoServiciosAprobado = montoAprobado.toString();
			montoServiciosAprobado = ve.com.megasoft.util.Conversion.formatMontoString(montoServiciosAprobado);
			
			codRespuesta = TRX_APROBADA;
		}
		catch (Throwable e) 
		{
		    log.error("error", e);
			excProcesoOLB = new ProcesoOLBPosException(e);
			return;
		}
		finally
		{
			if (timeOut > 0) threadOLB.cancel();
		}
	}
    
    /**
     * Obtiene el voucher generado en las transacciones OLB recibido del controlador OLB.
     * @return Voucher generado por las transacciones OLB realizadas
     */
    public String getVoucherServiciosOLB()
    {
        // This method, capturaServicios and aplicarPago clear an earlier exception. The other
        // methods overwrite it only on failure.
        excProcesoOLB = null;
        String voucherServiciosOLB = "";
        
        try 
        {
        	voucherServiciosOLB = controladorOlb.getInstance().getUltimoRecibo();
		}
        catch (Exception e) 
		{
            log.error("error", e);
        	excProcesoOLB = new ProcesoOLBPosException(e);   
		}
        
        return voucherServiciosOLB;	        
    }
    
    /**
     * Llamar pantalla de configuracion del modulo.
     * 
     * @param timeOut Tiempo de monitoreo para cerrar la ventana OLB en caso de inactividad en Min
     */
    public void configurar( int timeOut )
    {
		if (timeOut >  0)
        {
		    try 
			{
		    	//Se configura el tiempo de espera para cerrar la pantalla en caso de no recibir interaccion del cajero.
				int tiempoEspera = timeOut * 60000; 
				pasoAEjecutar=3;
				threadOLB = new ClassThreadOLB(parent, tiempoEspera );
				threadOLB.start();
		    }
		    catch (Exception e) 
			{
		        log.error("error", e);
		        if (timeOut > 0) threadOLB.cancel();
		        excProcesoOLB = new ProcesoOLBPosException(e);
                return;
			}
        }
        
    	try
        {
            // The configuration screen receives a new dialog with no owner. A failure here is
            // stored but not logged.
            controladorOlb.mostrarPantallaConfiguracion(new javax.swing.JDialog());
        }
        catch (Exception e)
        {
        	excProcesoOLB = new ProcesoOLBPosException(e);
        }
        finally
		{
			if (timeOut > 0) threadOLB.cancel();
		}
    }
    
    /**
     * Cierre de caja OLB.
     * 
     * @param timeOut Tiempo de monitoreo para cerrar la ventana OLB en caso de inactividad. En Min
     */
    public String cierre(int timeOut, CamposAdicionales valoresAdicionales)
    {
    	// Stays null if the watcher cannot start or if cierreCaja fails.
    	String voucherCierreOLB = null;
        
		if (timeOut >  0)
        {
		    try 
			{
		    	//Se configura el tiempo de espera para cerrar la pantalla en caso de no recibir interaccion del cajero.
				int tiempoEspera = timeOut * 60000; 
				pasoAEjecutar=4;
				threadOLB = new ClassThreadOLB(parent, tiempoEspera );
				threadOLB.start();
		    }
		    catch (Exception e) 
			{
		        log.fatal("error", e);
		        if (timeOut > 0) threadOLB.cancel();
		        excProcesoOLB = new ProcesoOLBPosException(e);
                return voucherCierreOLB;
			}
        }
        
		try
        {
        		controladorOlb.setCamposAdicionales( valoresAdicionales );
        	
        	voucherCierreOLB = controladorOlb.cierreCaja();
        }
        catch (Exception e)
        {
        	excProcesoOLB = new ProcesoOLBPosException(e);
        }
        finally
		{
			if (timeOut > 0) threadOLB.cancel();
		}
        
		return voucherCierreOLB;
    }

	/**
	 * Cancelar proceso de Servicios OLB pendientes.
	 */
	public void cancelar()
	{
		controladorOlb.vaciarCarrito();
	}
	
    /**
     * Obtener el codigo respuesta recibido del controlador OLB.
     */
    public String getCodRespuesta()
	{
		return codRespuesta;
	}
    
    /**
     * Obtener la excepcion OLB. En caso de existir una, para ser registrada en la bitacora OLB.
     */
	public ProcesoOLBPosException getExcProcesoOLB()
	{
		return excProcesoOLB;
	}
    
	/**
     * Obtener el monto de todas las trxs de servicios OLB.
     */
    public String getMontoServicios()
	{
		return montoServicios;
	}
    
    /**
     * Obtener la lista de las trxs OLB.
     */
    public List getListaTrxServicios()
    {
        return listaTrxServicios;
    }

    /**
     * Hilo que, tras el tiempo de inactividad, pregunta al cajero si desea continuar
     * y, si responde que no, cierra la pantalla OLB.
     */
    class ClassThreadOLB extends Thread
	{
	    JFrame parent = null;
		
	    int timeOut = 0;
	    
	    private boolean cancelado = false;
	    
	    private boolean expirado = false;
	    
		public ClassThreadOLB(javax.swing.JFrame parent, int timeOut)
		{
		    this.parent = parent;
		    this.timeOut = timeOut;
		}

		public void run()
		{
			try {
				String[] nomOpciones = {"Si", "No"};

				while (true) {
					// This check covers an interrupt that arrives while the dialog is open rather
					// than during the sleep.
					if (Thread.currentThread().isInterrupted()) return;

				    try {
				    	Thread.sleep(timeOut);
				        } catch (InterruptedException ex) {
				        	return;
				        }

				    /* Si el hilo fue cancelado, es porque la operacion ya termino.  */
				    if (isInterrupted()) return;
				    
				    JLabel mensaje = new JLabel(mensajeErrorOLB[pasoAEjecutar - 1]);

					if (ThemeMetal.isModoAmpliado)
					{
						  mensaje.setFont(ThemeMetal.userFont);
					}
					int seleccion = OwnOptionPane.showOptionDialog(parent,
					                                                      mensaje,
					                                                      "Vpos Universal",
					                                                      JOptionPane.YES_NO_OPTION,
					                                                      JOptionPane.WARNING_MESSAGE,
					                                                      null,
					                                                      nomOpciones,
					                                                      "si");
					// Only the second option, "No", ends the session. Any other result starts
					// another waiting period.
					if (seleccion == 1)
					{//No
					    synchronized (this)
					    {
					        if (cancelado) return;
					        expirado = true;
					        codRespuesta = TRX_TIMEOUT_INACTIVIDAD;
					        controladorOlb.vaciarCarrito();
					    }
					    controladorOlb.cerrarPantallaPrincipal();
						break;
					}
				}
			} catch (Exception ex) {}
		}

		public synchronized void cancel()
		{
		    cancelado = true;
		    interrupt();
		}

		private synchronized boolean isExpirado()
		{
		    return expirado;
		}
	}
	
	public String getMontoServiciosAprobado() {
		return montoServiciosAprobado;
	}
}
