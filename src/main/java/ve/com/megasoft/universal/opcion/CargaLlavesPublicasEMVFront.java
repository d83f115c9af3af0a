package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;

/**
 * Carga de las llaves publicas EMV: las pide al host, las carga en el pinpad y quita la marca de
 * carga pendiente. Un error sale como excepcion (el cierre la usa para dejar la marca).
 */
public class CargaLlavesPublicasEMVFront extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(CargaLlavesPublicasEMVFront.class);

	public CargaLlavesPublicasEMVFront(final JFrame parent, final ConfiguracionVU conf)
			throws VposUniversalException {
		super(parent, conf, "", "");
		log.info("inicio");
		seccion = "";
		flagImpresion = false;
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		ImagenAccion img = new ImagenAccion(parent, "Carga de llaves EMV",
				ConfiguracionVU.iIntercambioLlave, new IntercambioLlaves(vpos),
				configuracion.getTop(), configuracion.getLeft());
		if (img.getExcepcionActivacion() != null) {
			throw new VposUniversalException(img.getExcepcionActivacion().getMessage());
		}
		log.info("fin");
	}

	class IntercambioLlaves extends AbstractClaseGenerica {

		public IntercambioLlaves(final VPos vpos) {
			super(vpos);
		}

		@Override
		public void activar() throws VposUniversalException {
			try {
				vpos.lecturaLLavesPublicaEMV();
				vpos.cargarLlavesAlPINPad();
				vpos.getSistConfiguracion().setMarcaCargaLLaves(false);
			} catch (VPosException e) {
				throw new VposUniversalException(e.getMessage());
			}
		}
	}
}
