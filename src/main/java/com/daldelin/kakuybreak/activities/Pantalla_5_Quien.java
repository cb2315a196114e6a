package com.daldelin.kakuybreak.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.contentprovider.InvitacionesProviderHelper;
import com.daldelin.kakuybreak.customelements.botones.ElementoBotonAsunto;
import com.daldelin.kakuybreak.customelements.cuadrocontactos.ElementoCuadroContactos;
import com.daldelin.kakuybreak.customelements.cuadrocontactos.ElementoListaContactos;
import com.daldelin.kakuybreak.customelements.cuadrocontactos.OnElementSelectionListener;
import com.daldelin.kakuybreak.dialogs.DialogoInformativo;
import com.daldelin.kakuybreak.dialogs.DialogoSolicitarDato;
import com.daldelin.kakuybreak.dialogs.OnDataIntroducedListener;
import com.daldelin.kakuybreak.error.LogError;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.proportion.ProportionCalculator;
import com.daldelin.kakuybreak.servidor.Servidor;
import com.daldelin.kakuybreak.utils.CryptoUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Participant and subject step. Each slot button picks one contact from the contact box. "Next"
 * copies the chosen contacts into DatosConversacion, validates them, creates the conversation
 * locally, in Firebase and on the server, and then opens the conversation list.
 */
public class Pantalla_5_Quien extends MyActivity implements View.OnClickListener
{
	private static final String TAG = "Quien";
	/**
	 * Passed to the subject dialog as MAX_LENGTH.
	 */
	private static final int MAX_LENGTH_ASUNTO = 50;

	private RelativeLayout	relativeLayout;
	private RelativeLayout  relativeLayoutHija;			//layout hija para detectar clicks
	private ImageButton     btn_siguiente;
	private GridLayout      lista_participantes;
	private ElementoBotonAsunto asunto;

	/**
	 * One button per slot, in the same order they were added to lista_participantes. Each tag
	 * follows the rules in listElementSelected.
	 */
	private ArrayList<ImageButton> lista_grafica_botones;
	private ElementoCuadroContactos	contactos;

	private ImageButton botonPulsado;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setActivityClass() throws Exception
	{
		super.setMyActivityClass(getClass());
	}

	//inserta el layout de la pantalla dentro de la plantilla comun
	@Override
	public void setLayout()
	{
		setContentView(R.layout.plantilla_my_activity);

		FrameLayout fl = (FrameLayout)findViewById(R.id.layout_insert_point);
		getLayoutInflater().inflate(R.layout.activity_pantalla_5_quien, fl, true);

		super.preparedDrawerAndToolbar();
	}

	@Override
	public void asignVariables()
	{
		relativeLayout 			= (RelativeLayout)findViewById(R.id.relative_layout_padre_activity_pantalla_quien);
		relativeLayoutHija		= (RelativeLayout) findViewById(R.id.relative_layout_hija_activity_pantalla_quien);
		btn_siguiente 			= (ImageButton)findViewById(R.id.btn_siguiente_activity_pantalla_quien);
		asunto					= (ElementoBotonAsunto)findViewById(R.id.asunto_activity_pantalla_quien);


		lista_participantes 	= (GridLayout)findViewById(R.id.lista_participantes);
		lista_grafica_botones   = new ArrayList<ImageButton>();

		contactos 		= new ElementoCuadroContactos(getApplicationContext(), this);
		relativeLayout.addView(contactos);
		// Added hidden; it is shown only when a slot button is tapped.
		contactos.setVisibility(View.INVISIBLE);

		//si es conversacion de café solo hay que poner 4 botones. Si no, se ponen 8
		final int cantidad;
		// Any type other than "CAFE" gets 8 slots. A null type throws here.
		if(!DatosConversacion.getInstance().getTipo().equals("CAFE")) cantidad = 8;
		else cantidad = 4;

		//creo tantos botones como haga falta para el tipo de conversación escogido
		for(int i=0; i<cantidad; i++)
		{
			ImageButton boton = new ImageButton(this);
			boton.setImageDrawable(ContextCompat.getDrawable(Pantalla_5_Quien.this, R.drawable.insertar_mas));
			boton.setBackgroundColor(Color.TRANSPARENT);
			boton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					String tag = TAG+"asignVariables:boton.setOnClickListener:";
					try
					{
						//mostrar lista de contactos
						contactos.setVisibility(View.VISIBLE);
						btn_siguiente.setVisibility(View.INVISIBLE);
						// Makes the backing layout catch taps outside the contact box, so a tap
						// there closes it. The hide handlers turn this off again.
						relativeLayoutHija.setClickable(true);
						// Records which slot opened the list, so the selection callback knows
						// which button to update. listElementSelected relies on this having been
						// set.
						botonPulsado = (ImageButton)view;

					} catch(Exception ex)
					{
						ex.printStackTrace();
						LogError.reportError(tag, ex);
					}
				}
			});
			lista_grafica_botones.add(boton);
			lista_participantes.addView(boton);
		}
	}

	@Override
	public void asignEvents()
	{
		getToolbar().hideIconSearch();

		btn_siguiente.setOnClickListener(this);
		asunto.setOnClickListener(this);

		//si se hace click por fuera del cuadro de contactos, se oculta
		relativeLayoutHija.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String tag = TAG+"asignEvents:boton.setOnClickListener:";
				try
				{
					//ocultar lista de contactos
					contactos.setVisibility(View.INVISIBLE);
					btn_siguiente.setVisibility(View.VISIBLE);
					relativeLayoutHija.setClickable(false);

				} catch(Exception ex)
				{
					ex.printStackTrace();
					LogError.reportError(tag, ex);
				}
			}
		});

		contactos.setOnElementSelectionListener(new OnElementSelectionListener()
		{
			@Override
			public void listElementSelected(int id)
			{
				String tag = TAG+":asignEvents:contactos.setOnElementSelectionListener:listElementSelected";
				try
				{
					Log.i("CONTACTOS", "Elemento seleccionado");
					botonPulsado.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.grafico_ok));

					//esto es para cuando el usuario ya habia seleccionado un contacto en ese boton, y ahora selecciona otro
					//en este caso hay que desmarcar el anterior como seleccionado.
					if(botonPulsado.getTag()!=null && (int)botonPulsado.getTag()!=-1)
						contactos.deseleccionarContacto((int)botonPulsado.getTag());

					//etiqueto el botón pulsado con el id del contacto seleccionado, para quien lo necesite.
					botonPulsado.setTag(id);

					//ocultar lista de contactos
					contactos.setVisibility(View.INVISIBLE);
					btn_siguiente.setVisibility(View.VISIBLE);

				} catch(Exception ex)
				{
					ex.printStackTrace();
					LogError.reportError(tag, ex);
				}
			}

			@Override
			public void listElementDeselected(int id)
			{
				String tag = TAG+"asignEvents:contactos.setOnElementSelectionListener:listElementDeselected";
				try
				{
					Log.i("CONTACTOS", "Elemento DES_seleccionado");

					//desmarcar el botón en el que se tenga ese id.
					for(ImageButton btn : lista_grafica_botones)
					{
						if(btn.getTag() != null && (int)btn.getTag() == id)
						{
							//cambio el icono y el tag (no le puedo poner null)
							btn.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.insertar_mas));
							// -1 is the "empty" marker that every tag check in this class skips.
							// Buttons whose tag is still null are skipped too, so both states mean
							// "no contact".
							btn.setTag(-1);
							// Stops at the first button holding this id. Any other button tagged
							// with the same position would keep its icon and tag.
							break;
						}
					}

					//ocultar lista de contactos
					contactos.setVisibility(View.INVISIBLE);
					btn_siguiente.setVisibility(View.VISIBLE);

				} catch(Exception ex)
				{
					ex.printStackTrace();
					LogError.reportError(tag, ex);
				}
			}
		});

	}

	//En este caso se escalan los botones para componer el tamaño
	@Override
	public void adjustGraphics() throws Exception
	{
		ProportionCalculator.init(this, true);

		int value_20dp = ProportionCalculator.calculateProportion(3.46f, 1);
		int padding = ProportionCalculator.calculateProportion(4.16f, 1);

		//adjust buttons from list
		for(ImageButton btn: lista_grafica_botones)
		{
			ProportionCalculator.calculateProporcionally(btn, 23.61f, 0, 1);
			btn.setScaleType(ImageView.ScaleType.FIT_XY);
			btn.setAdjustViewBounds(true);
			btn.setPadding(padding, 0, padding, 0);
		}

		//prepare margins in the lista_participantes
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)lista_participantes.getLayoutParams();
		int margin_lateral = ProportionCalculator.calculateProportion(2.77f, 1);
		params.setMargins(margin_lateral, 0, margin_lateral, 0);

		//prepare asunto
		ProportionCalculator.calculateProporcionally(asunto, 100, 0, 1);

		//prepare buttons
		ProportionCalculator.calculateProporcionally(btn_siguiente, 16.66f, 0, 1);

		//margen inferior del boton de siguiente
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)btn_siguiente.getLayoutParams();
		lp.setMargins(0, 0, 0, value_20dp);

		//asigno la porcion visible del cuadro de contactos a un 50% de la altura de la pantalla
		int porcionVisibleCuadroContactos = ProportionCalculator.calculateProportion(50f, 2);
		contactos.getLayoutParams().height = porcionVisibleCuadroContactos;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contactos.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// setLayoutParams is needed so the changed height and bottom alignment are applied.
		contactos.setLayoutParams(layoutParams);

		//asigno espacio al titulo
		int heightTexto = ProportionCalculator.calculateProportion(8, 2);
		TextView titulo = (TextView)findViewById(R.id.titulo_activity_pantalla_quien);
		// The size is already in pixels, so it is applied as PX to avoid a second dp/sp scaling.
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightTexto);

	}

	@Override
	public void onClick(View view)
	{
		String tag = TAG+":onClick:";
		try
		{
			switch(view.getId())
			{
				case R.id.asunto_activity_pantalla_quien:
					LogError.logging(tag, "Se ha hecho click en boton asunto");

					mostrarDialogoAsunto();

					break;

				case R.id.btn_siguiente_activity_pantalla_quien:
					LogError.logging(tag, "Se ha hecho click en boton siguiente");

					//rescatar todos los contactos seleccionados. Recorrer la lista de icono botones y coger el tag de cada uno
					//que sera el id del contacto, y si es distinto de -1 buscar en el adaptador el contacto.

					//borro la lista de contactos de la conversacion anterior
					LogError.logging(tag, "Se procede a crear la lista de participantes");
					// Clears the list first so it holds only the contacts on the current buttons,
					// not those from an earlier conversation.
					DatosConversacion.getInstance().resetContactsList();

					for(int i=0; i<lista_grafica_botones.size(); i++)
					{
						if(lista_grafica_botones.get(i).getTag()!=null)
						{
							int posicion = (int)lista_grafica_botones.get(i).getTag();
							if(posicion != -1)
							{
								// The tag is used directly as an adapter position.
								ElementoListaContactos elem = (ElementoListaContactos)contactos.getAdapterItemAt(posicion);
								// A button is counted only if its contact is still marked selected
								// in the list.
								if(elem.isSeleccionado())
									DatosConversacion.getInstance().añadirContacto(elem);
							}
						}
					}

					//proceso de validación de los datos.
					LogError.logging(tag, "Se procede a validar los datos");
					String mensaje = DatosConversacion.getInstance().validar(this);
					// isEmpty also treats a null message as valid.
					if(TextUtils.isEmpty(mensaje))
					{
						LogError.logging(tag, "Se validaron los datos, se va a crear una nueva conversacion");
						// crearNuevaConversacion swallows its own errors, so navigation below
						// always happens once validation passes.
						crearNuevaConversacion();

						//deselecciono todos los contactos para la siguiente conversación
						contactos.limpiarHelperContactos();

						Intent i = new Intent(this, Pantalla_6_ListaConversaciones.class);
						i.putExtra("DESPLEGAR", "enviada");
						startActivity(i);
						// finish() removes this screen, so back from the conversation list does
						// not return here.
						finish();
					}
					else			//faltan datos por introducir
					{
						LogError.logging(tag, "No se validaron los datos, faltan datos por introducir");
						mostrarDialogoFaltanDatos(mensaje);
					}
					break;
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			LogError.reportError(tag, ex);
		}

	} // end onClick

	//al pulsar atras se deseleccionan todos los contactos y se vuelve a la pantalla de tiempo
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(this,Pantalla_4_Tiempo.class);
		// Contacts are deselected before leaving, so the next visit starts with none marked.
		deseleccionarTodos();
		startActivity(intent);
		finish();
	}

	public void deseleccionarTodos()
	{
		contactos.deseleccionarTodosContactos();
	}

	private void crearNuevaConversacion()
	{
		String tag = TAG+":crearNuevaConversacion:";
		try
		{
			LogError.logging(tag, "Se va a generar la AuthKey de la conversacion");
			// Order matters. The auth key is hashed from the contact list filled in onClick. The
			// key and keypass must be set before toContentValues and the Firebase and server calls
			// read the singleton. Each step catches its own exceptions, so a failed step does not
			// stop the later ones.
			generarAuthKeyConversacion();

			LogError.logging(tag, "Se va a generar la Keypass de la conversacion");
			generarPassKeyConversacion();

			LogError.logging(tag, "Se va a añadir la conversacion al movil");
			añadirConversacionAlMovil();

			LogError.logging(tag, "Se va a publicar la conversacion en firebase");
			publicarConversacionEnFireBase();

			LogError.logging(tag, "Se va a enviar la notificacion al servidor");
			enviarNotificacionAServidor();

		} catch (Exception ex)
		{
			ex.printStackTrace();
			LogError.reportError(tag, ex);
		}
	}

	/**
	 * Guests are keyed by prefix plus number and each maps to true. If this fails, setAuth_key is
	 * not called and the previous value stays in the singleton.
	 */
	private void generarAuthKeyConversacion()
	{
		String tag = TAG+":generarAuthKeyConversacion:";
		try
		{
			LogError.logging(tag, "Se va a crear un json con los invitados a la conversacion");
			//generar el JSON con los contactos.
			JSONObject json = new JSONObject();
			for(KakuyContacts c : DatosConversacion.getInstance().getListaContactos())
			{
				try
				{
					json.put(c.getPrefijo() + c.getNumTelefono(), true);
				} catch (JSONException e)
				{
					e.printStackTrace();
					// A failed put ends the loop, so the hash is built from the guests added so
					// far.
					break;
				}
			}

			//generar el authkey a partir de la informacion de la conversacion:
			//asunto, fechahora, y registros de invitado
			//los convierto a json y los pongo en el authKey tambien
			LogError.logging(tag, "Se va a proceder a generar el hash de la conversacion");
			// The hash input is asunto + fechaHora + the JSON, joined with no separator and in
			// this order. With asunto "Cafe", a given fechaHora, and one guest with prefix "+34"
			// and number "600111222", the JSON part is {"+34600111222":true}. Changing the order
			// or any piece gives a different auth key.
			String auth_key = CryptoUtils.generateHash(DatosConversacion.getInstance().getAsunto()+
					DatosConversacion.getInstance().getFechaHora()+
					json.toString());

			//añado el authKey generado
			DatosConversacion.getInstance().setAuth_key(auth_key);

		} catch (Exception ex)
		{
			ex.printStackTrace();
			LogError.reportError(tag, ex);
		}
	}

	private void generarPassKeyConversacion()
	{
		String tag = TAG+":generarPassKeyConversacion:";
		try
		{
			LogError.logging(tag, "Se va a crear una clave para la conversacion");
			String keypass= CryptoUtils.SymmetricCrypto.generateKey();
			Log.i("KEY", "Key generada al azar para la conversacion");

			DatosConversacion.getInstance().setKeypass(keypass);
		} catch (Exception ex)
		{
			ex.printStackTrace();
			LogError.reportError(tag, ex);
		}
	}

	private void añadirConversacionAlMovil()
	{
		String tag = TAG+":añadirConversacionAlMovil:";
		try
		{
			LogError.logging(tag, "Se va a añadir a traves de un proveedor la conversacion en la BD");
			// "enviada" is the same value passed as DESPLEGAR to the conversation list.
			DatosConversacion.getInstance().setEnv_rec("enviada");
			DatosConversacion.getInstance().setLastMessage(0);
			Log.i("TIMESTAMP", DatosConversacion.getInstance().getTimestamp());
			ContentValues cv = DatosConversacion.getInstance().toContentValues();
			InvitacionesProviderHelper.addInvitation(cv);
		} catch (Exception ex)
		{
			ex.printStackTrace();
			LogError.reportError(tag, ex);
		}
	}

	private void publicarConversacionEnFireBase()
	{
		String tag = TAG+":publicarConversacionEnFireBase:";
		try
		{

			//obtener el numero de teléfono de las preferencias
			String numero = getSharedPreferences("KakuyUser", MODE_PRIVATE).getString("num_completo", null);
			// With no stored number, publishing to Firebase is skipped without a log. The local
			// save and the server notification still run.
			if(numero!=null)
			{

				MyFirebase.getInstance().anadirConversacion(DatosConversacion.getInstance(), numero);
				LogError.logging(tag, "Se añade la conversacion a firebase");
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
			LogError.reportError(tag, ex);
		}
	}

	private void enviarNotificacionAServidor()
	{
		String tag = TAG+":enviarNotificacionAServidor:";
		try
		{
			Servidor.enviarNotificacion(DatosConversacion.getInstance());
			LogError.logging(tag, "Se añade la conversacion al servidor");

		} catch (Exception ex)
		{
			ex.printStackTrace();
			LogError.reportError(tag, ex);
		}
	}

	private void mostrarDialogoAsunto()
	{
		String tag = "Quien:mostrarDialogoNombre:";
		LogError.logging(tag, "Se va a mostrar el dialogo para solicitar el nombre");
		try
		{
			DialogoSolicitarDato dialog = new DialogoSolicitarDato();
			Bundle bundle = new Bundle();
			bundle.putString("HINT", getString(R.string.dlg_hint_asunto));
			bundle.putInt("INPUT_TYPE", InputType.TYPE_CLASS_TEXT);
			bundle.putInt("MAX_LENGTH", MAX_LENGTH_ASUNTO);
			dialog.setArguments(bundle);
			dialog.setOnDataIntroducedListener(new OnDataIntroducedListener()
			{
				@Override
				public void onDataIntroduced(String dato)
				{
					try
					{
						LogError.logging(tag + ":setOnDataIntroducedListener:", "Se recogen los datos del dialogo");
						asunto.setTexto(dato);
						// Stored in the singleton as well as shown, because validation and the
						// auth key read it from there.
						DatosConversacion.getInstance().setAsunto(dato);

					} catch (Exception ex)
					{
						ex.printStackTrace();
						LogError.reportError(tag, ex);
					}
				}
			});
			dialog.show(getSupportFragmentManager(),"DialogoSolicitarNumMovil");	// with String tag and a DialogFragment instance

		} catch (Exception ex)
		{
			ex.printStackTrace();
			LogError.reportError(tag, ex);
		}
	}

	private void mostrarDialogoFaltanDatos(String mensaje)
	{
		String tag = TAG+":mostrarDialogoFaltanDatos:";
		try
		{
			DialogoInformativo dialog = new DialogoInformativo();
			Bundle bundle = new Bundle();
			bundle.putString("TITULO", getResources().getString(R.string.dlg_conversacion_titulo));
			bundle.putString("MENSAJE", mensaje);
			dialog.setArguments(bundle);
			dialog.show(getSupportFragmentManager(),"DialogDatosConversacionNoValidos");

		} catch (Exception ex)
		{
			ex.printStackTrace();
			LogError.reportError(tag, ex);
		}
	}
}
