package ve.com.megasoft.universal.app;

import ve.com.megasoft.universal.VPosUniversal;

/**
 * Makes one servicio call and prints selected result fields to standard output.
 */
public class PruebaCUnidos
{
	/*
	**	Metodo principal
	*/
	public static void main(String[] args)
	{
		VPosUniversal vpu = null;
		try
		{
			vpu = new VPosUniversal("./conf/");
			vpu.servicio("1000", "");
			System.out.println("Cod Respuesta: " + vpu.getCodRespuesta());
			System.out.println("Nombre Voucher: " + vpu.getNombreVoucher());
			System.out.println("Tipo Tarjeta:   " + vpu.getTipoTarjeta());
			System.out.println("Medio Pago:     " + vpu.getMedioPago());
			System.out.println("Tipo Cuenta:    " + vpu.getTipoCuenta());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// vpu queda en null si falla la creacion del VPOS
			if (vpu != null)
			{
				System.out.println(vpu.getCodRespuesta());
			}
			System.exit(1);
		}

		// The exit status is 0 on success; a failure exits with 1 above.
		System.exit(0);
	}
}
