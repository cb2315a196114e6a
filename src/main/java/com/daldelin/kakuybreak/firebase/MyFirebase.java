/*
 * Wraps Firebase Realtime Database and Storage for the app's data: user profiles under "users",
 * invitations under "invitations", messages under "conversations", and per-conversation state
 * (presence, typing flags, start flag, timestamp) under "conversations_data", all keyed by full
 * phone number or by the conversation's auth_key. Callers get the one shared instance from
 * getInstance, set a callback through the matching setter, then call the query method, which
 * answers later through the callback field. Many methods read the current user's full number from
 * shared preferences under "num_completo". Long-lived listeners are kept in fields so the
 * unSuscribe methods can detach them.
 */
package com.daldelin.kakuybreak.firebase;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.TimeStampNTP.AsyncTaskNTP_recepcion;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.pojos.DataUserLogin;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.pojos.FirebaseConversationData;
import com.daldelin.kakuybreak.pojos.FirebaseInvitationsReceivedInfo;
import com.daldelin.kakuybreak.pojos.FirebaseInvitationsSendedInfo;
import com.daldelin.kakuybreak.pojos.FirebaseMessage;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.pojos.WrapperDataUserLogin;
import com.daldelin.kakuybreak.utils.CryptoUtils;
import com.daldelin.kakuybreak.utils.Escritor;
import com.daldelin.kakuybreak.utils.ImageUtils;
import com.daldelin.kakuybreak.utils.PhoneNumberUtils;
import com.daldelin.kakuybreak.utils.TimeUtils;
import com.daldelin.kakuybreak.volley.OnUserFoundedListener;
import com.daldelin.kakuybreak.volley.VolleyWS;
import com.firebase.client.Firebase;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * Singleton holding the database and storage handles, one callback field per kind of asynchronous
 * result, and the references and listeners that must later be detached.
 */
public class MyFirebase {

	private static long ID = 0;
	/**
	 * Taken when the singleton is built; getInstance enables disk persistence on it right away,
	 * before any reference is read from it.
	 */
	private FirebaseDatabase database = FirebaseDatabase.getInstance();
	/**
	 * Static, so the null check in esperarAvisoInvitacion lets only one invitation listener be
	 * attached per process, however many times that method runs.
	 */
	private static ChildEventListener childEventListener;
	/**
	 * Message listener attached by receiveMessagesFromConversation to refConversacion;
	 * unSuscribeConversation detaches it and resets it to null.
	 */
	private ChildEventListener childEventListener_2;
	private ChildEventListener childEventListener_3;
	/**
	 * Paired with refConversationQuien by quienEscribe and detached together with the message
	 * listener in unSuscribeConversation.
	 */
	private ChildEventListener childEventListener_quienEscribe;
	/**
	 * Read once per lookup in buscarUsuarioPorTelefono, so replacing it later does not redirect a
	 * lookup already sent.
	 */
	private OnResultEventListener onResultListener;
	private OnResultEventListener onTimeStampResultListener;
	private OnResultEventListener onInvitacionResultListener;
	private OnResultEventListener onConversationActiveListener;
	private OnResultEventListener onKeypassConversacionRecovery;
	private OnInvitationReceivedListener onInvitationReceivedListener;
	private OnAllInvitationsReceivedListener onAllInvitacionResultListener;
	private OnMessageReceivedListener onMessageReceivedListener;
	private OnMessageReadedListener onMessageReadedListener;
	private OnRecoveryNumMessagesListener onRecoveryNumMessagesListener;
	private OnUserAccountListener onUserAccountListener;
	private OnConversationDataListener onConversationDataListener;
	private OnUserWritingListener onUserWritingListener;
	/**
	 * Paired with refConversacionData; set by waitForActiveUser and removed by
	 * unSuscribeWaitForUsers.
	 */
	private ValueEventListener eventListener_ConversasionData;
	private static MyFirebase instance;
	private FirebaseStorage storage = FirebaseStorage.getInstance();
	private DatabaseReference refConversacion;
	private DatabaseReference refConversationQuien;
	private DatabaseReference refConversacionRecovery;
	private Firebase firebase;

	private DatabaseReference refConversacionData;
	private OnActiveUserListener onActiveUserListener;

	/**
	 * Creates the instance on first call and enables persistence at once, because the database
	 * library accepts setPersistenceEnabled only before the database is used for anything else.
	 */
	public static MyFirebase getInstance(){
		if(instance == null){
			instance = new MyFirebase();
			instance.getDatabase().setPersistenceEnabled(true);
		}
		return instance;
	}

	/**
	 * Devolvemos una referencia a la instancia de la database
	 * @return la instancia de la database
	 */
	private FirebaseDatabase getDatabase(){
		return database;
	}


	/**
	 * Two-stage registration: the account listener is installed, then the account is created; on
	 * success a login listener is installed and signIn runs; after login the profile is written
	 * under the new UID and onUserAccountListener is told. Creation or login failure reports a
	 * localized message. onUserAccountListener is called without a null check, so
	 * setOnUserAccountListener must run before this method.
	 */
	public void anadirUsuario(final DataUserLogin data){
		OnUserAccountListener listenerCuenta = new OnUserAccountListener() {
			@Override
			public void onUserAccountCreated() {
				SignInEmailPassword.getInstance().setOnUserLoginListener(new OnUserLoginListener() {
					@Override
					public void onUserLoginOK() {
						// The login has just succeeded, so the current user is set and its UID is
						// the one stored under the user's "privado/id".
						Log.i("UID_USUARIO",SignInEmailPassword.mAuth.getCurrentUser().getUid());
						String USER_UID = SignInEmailPassword.mAuth.getCurrentUser().getUid();

						//Ahora añadimos al usuario a la base de datos
						anadirUsuarioDBRealtime(data,USER_UID);
						onUserAccountListener.onUserAccountCreated();
					}

					@Override
					public void onUserLoginError() {
						Log.i("ERROR","No ha conseguido loguearse");
						onUserAccountListener.onUserAccountProblemCreating(AppController.getAppContext().getString(R.string.login_error));
					}
				});
				SignInEmailPassword.getInstance().signIn();
			}
			@Override
			public void onUserAccountProblemCreating(String error) {
				Log.i("ERROR","No ha podido crearse la cuenta");
				onUserAccountListener.onUserAccountProblemCreating(AppController.getAppContext().getString(R.string.account_error));
			}
		};
		// The listener is set before createAccount so the result of account creation has a
		// receiver when it arrives.
		SignInEmailPassword.getInstance().setOnUserAccountCreatedListener(listenerCuenta);
		SignInEmailPassword.getInstance().createAccount();
	}

	public void setOnUserAccountListener(OnUserAccountListener listener){
		onUserAccountListener = listener;
	}


	/**
	 * Writes the user under "users/<prefix+number>", e.g. prefix "34" and number "600000000" give
	 * the key "34600000000". The UID goes to a separate "privado" branch and the profile fields to
	 * "publico".
	 */
	public void anadirUsuarioDBRealtime(DataUserLogin data,String uid){
		DatabaseReference ref = database.getReference("users");

		String clave = data.getPrefijo()+data.getNumTelefono();
		ref.child(clave).child("privado").child("id").setValue(uid);
		DatabaseReference refPublic = ref.child(clave).child("publico");

		HashMap<String,Object> insert = new HashMap<>();
		// The bitmap is turned into bytes and then into Base64 text, because the database stores
		// strings, not binary data.
		insert.put("imagen",Base64.encodeToString(ImageUtils.bitmapToByteArray(data.getImagen()),Base64.DEFAULT));
		insert.put("prefijo",data.getPrefijo());
		insert.put("numero",data.getNumTelefono());
		insert.put("nombre",data.getNombre());
		insert.put("version",data.getVersion());
		insert.put("publicKey",data.getPublicKey());

		// setValue replaces the whole "publico" node, so any field not in this map is removed from
		// it.
		refPublic.setValue(insert);
	}

	/**
	 * Rewrites the same public profile as registration but leaves "privado/id" alone. isConnected
	 * only starts an asynchronous check that may trigger a new sign-in; the write below does not
	 * wait for it and is queued locally if the client is offline.
	 */
	public void actualizarUsuario(DataUserLogin data){
		Log.i("CONN_STATE","Se llamo a actualizar usuario");
		isConnected();
		DatabaseReference ref = database.getReference("users");
		String clave = data.getPrefijo()+data.getNumTelefono();
		DatabaseReference refPublic = ref.child(clave).child("publico");

		HashMap<String,Object> insert = new HashMap<>();
		insert.put("imagen",Base64.encodeToString(ImageUtils.bitmapToByteArray(data.getImagen()),Base64.DEFAULT));
		insert.put("prefijo",data.getPrefijo());
		insert.put("numero",data.getNumTelefono());
		insert.put("nombre",data.getNombre());
		insert.put("version",data.getVersion());
		insert.put("publicKey",data.getPublicKey());
		refPublic.setValue(insert);
	}



	/**
	 * The lookup goes through the web service client, not the database; the number is normalised
	 * with PhoneNumberUtils.prefixed first, and the found user reaches the listener captured
	 * below.
	 */
	public void buscarUsuarioPorTelefono(String numero){
		VolleyWS wsGet = new VolleyWS();
		// Each lookup answers with the listener set when it was asked.
		final OnResultEventListener resultado = onResultListener;
		wsGet.setOnUserFoundedListener(new OnUserFoundedListener() {
			@Override
			public void onUserFounded(WrapperDataUserLogin user) {
				// A null listener at call time means the result is dropped.
				if(resultado != null){
					resultado.onResultEvent(user);
				}
			}
		});
		wsGet.getOneUser(AppController.getAppContext(), PhoneNumberUtils.prefixed(numero));
	}

	public void setOnResultEventListener(OnResultEventListener listener){
		onResultListener = listener;
	}

	//region GESTION_CONVERSACIONES
	public void anadirConversacion(DatosConversacion datosConversacion,String numero){

		// Creates one conversation in three trees keyed by the same auth_key: the sender's
		// "enviadas" entry, a "recibidas" entry for each invited contact, and the shared
		// "conversations_data" state. numero is the sender's full number and becomes each
		// contact's "origen".
		DatabaseReference ref = database.getReference("invitations");
		//Nuestro padre es nuestro numero de telefono junto con el prefijo
		ref = ref.child(numero).child("enviadas").child(datosConversacion.getAuth_key());

		HashMap<String,Object> insert = new HashMap<>();
		insert.put("tema",datosConversacion.getAsunto());
		insert.put("fecha",datosConversacion.getFechaHora());
		insert.put("tipo",datosConversacion.getTipo());

		// The entry is written before the loop adds its "invitados" children; doing it afterwards
		// would replace the node and wipe those children.
		ref.setValue(insert);

		DatabaseReference refData = database.getReference("conversations_data").child(datosConversacion.getAuth_key());

		// One pass for each invited contact, keyed by prefix plus number, the same key form used
		// under "users".
		for(KakuyContacts c:datosConversacion.getListaContactos()){
			//Anaidimos en enviadas a todos los usuarios que han sido invitados
			ref.child("invitados").child(c.getPrefijo()+c.getNumTelefono()).setValue(true);

			String num_completo = c.getPrefijo()+c.getNumTelefono();
			final DatabaseReference refContacto = database.getReference("invitations").child(num_completo).child("recibidas").child(datosConversacion.getAuth_key());
			HashMap<String,Object> insertn = new HashMap<>();
			//Ponemos en los invitados al numero que ha realizado la invitacion
			insertn.put("origen",numero);
			//Indicamos que no ha sido leida
			insertn.put("estado",false);
			// The conversation keypass is encrypted with this contact's public key so only that
			// contact's private key can read it; any failure, such as a missing or malformed key,
			// is printed and an empty keypass is stored, and the invitation is still written.
			try {
				//Ahora vamos a encriptar la keypass con la clave publica del usuario
				String keyPlana = datosConversacion.getKeypass();
				PublicKey pk = CryptoUtils.AsymmetricCrypto.generatePublicKeyFromString(c.getPublicKey());
				String keyEncriptada = CryptoUtils.AsymmetricCrypto.encripta(pk, keyPlana);
				insertn.put("keypass", keyEncriptada);
			}catch (Exception ex){
				ex.printStackTrace();
				insertn.put("keypass","");
			}
			// estado false marks the invitation unread; buscarInvitaciones selects on that, and
			// notificacionRecibida later sets it to true.
			refContacto.setValue(insertn);

			//Ponemos el estado de presencia en la conversacion a false
			refData.child("invitados").child(num_completo).setValue(false);
			//Y se lo indicamos en escribiendo
			refData.child("escribiendo").child(num_completo).setValue(false);
		}

		//Y ahora nosotros
		//Recuperamos nuestro numero
		String mi_numero = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).getString("num_completo", null);

		//Indicamos que nosotros todavia no estamos en la conversacion
		refData.child("invitados").child(mi_numero).setValue(false);
		//indicamos que no ha sido iniciada
		refData.child("iniciada").setValue(false);
		//Ponemos el timestamp a 0, para avisar de que todavia no se ha conectado nadie
		refData.child("timestamp").setValue(0);
		//Indicamos en que mi_numero no estamos escribiendo todavia
		refData.child("escribiendo").child(mi_numero).setValue(false);
	}


	/**
	 * Overwrites the conversation timestamp; any non-zero value ends the polling in
	 * recuperarTimeStampConversacion.
	 */
	public void anadirDatosConversacion(String auth_key,long timestamp){
		database.getReference("conversations_data").child(auth_key).child("timestamp").setValue(timestamp);
	}

	/**
	 * Reads the timestamp once; 0, as set by anadirConversacion, means no participant has joined
	 * yet, so it asks again, and it keeps asking until a non-zero value arrives, which goes to
	 * onTimeStampResultListener. The repeat is immediate, with no delay or retry limit.
	 */
	public void recuperarTimeStampConversacion(final String auth_key){

		DatabaseReference ref = database.getReference("conversations_data").child(auth_key).child("timestamp");

		ref.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				//Si es distinto de 0, es que ya hay timestamp
				if((long) dataSnapshot.getValue()!=0){
					if(onTimeStampResultListener!=null){
						onTimeStampResultListener.onResultEvent(dataSnapshot.getValue());
					}

				}else{
					Log.i("RELLAMADA","Se vuelve a llamar a la funcion");
					recuperarTimeStampConversacion(auth_key);
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	public void setOnTimeStampResultListener(OnResultEventListener listener){
		onTimeStampResultListener = listener;
	}


	//endregion


	//region INVITACIONES\/
	public void esperarAvisoInvitacion(){

		Log.i("MyFirebase", "esperarAvisoInvitacion: estamos aqui dentro");
		// Null until the user has gone through registration, in which case no listener is
		// attached.
		String numero = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).getString("num_completo", null);

		if(numero!=null){
			DatabaseReference ref = database.getReference("invitations").child(numero).child("recibidas");
			// Keeps this node cached and in sync even while no listener is active, so it is
			// current offline and at the next start.
			ref.keepSynced(true);

			// The listener reads onInvitationReceivedListener when each event fires, so a listener
			// set later through the setter still receives events from this single attachment.
			if(childEventListener == null){
				childEventListener = new ChildEventListener() {
					@Override
					public void onChildAdded(DataSnapshot dataSnapshot, String s) {

						// The database fires onChildAdded once for each child already present when
						// the listener attaches and then for each new one, so every stored
						// invitation, read or unread, is reported at start.
						Log.i("MyFirebase", "Estamos en el metodo esperarAvisoInvitacion, se ha añadido un hijo");

						if(onInvitationReceivedListener != null){
							// The auth_key is the child's key, not one of its values, so it is
							// copied in by hand after mapping.
							FirebaseInvitationsReceivedInfo invitation = dataSnapshot.getValue(FirebaseInvitationsReceivedInfo.class);
							//Le asignamos el auth_key
							invitation.setAuth_key(dataSnapshot.getKey());
							Log.i("INVITATION",invitation.toString());
							onInvitationReceivedListener.onInvitationReceived(invitation);
						}
					}

					@Override
					public void onChildChanged(DataSnapshot dataSnapshot, String s) {

					}

					@Override
					public void onChildRemoved(DataSnapshot dataSnapshot) {

					}

					@Override
					public void onChildMoved(DataSnapshot dataSnapshot, String s) {

					}

					@Override
					public void onCancelled(DatabaseError databaseError) {

					}
				};
				ref.addChildEventListener(childEventListener);
			}
		}
	}
	public void setOnInvitationReceivedListener(OnInvitationReceivedListener listener){
		this.onInvitationReceivedListener = listener;
	}

	/**
	 * Reads the inviter's "enviadas" entry, so numero must be the inviter's full number, as stored
	 * in the "origen" field of a received invitation; the result goes to
	 * onInvitacionResultListener.
	 */
	public void obtenerDatosInvitacion(String auth_key,String numero){
		Log.i("NUMERO",numero);
		Log.i("AUTH_KEY",auth_key);
		DatabaseReference ref = database.getReference("invitations").child(numero).child("enviadas").child(auth_key);

		ref.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				Log.i("DATOS", String.valueOf(dataSnapshot.getChildrenCount()));
				FirebaseInvitationsSendedInfo info = dataSnapshot.getValue(FirebaseInvitationsSendedInfo.class);

				Log.i("DATOS_INFO",info.toString());
				if(onInvitacionResultListener!=null){
					onInvitacionResultListener.onResultEvent(info);
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	public void setOnInvitacionResultListener(OnResultEventListener listener){
		this.onInvitacionResultListener = listener;
	}
	/**
	 * Gets all unread invitations in one read: the query keeps only children whose estado is
	 * false. The list is handed over even when empty, but only if the listener is set.
	 */
	public void buscarInvitaciones(){

		Log.i("MyFirebase", "buscarInvitaciones: estamos aqui dentro");
		String numero = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).getString("num_completo", null);

		if(numero!=null){
			//Si que conseguimos el numero de telefono (lo hubiera conseguido si no hubiera pasado por el registro de usuario)
			DatabaseReference ref = database.getReference("invitations").child(numero).child("recibidas");
			Log.i("REFERENCIA",ref.toString());
			// Matches the false written by anadirConversacion; entries marked true by
			// notificacionRecibida drop out of the result.
			Query query = ref.orderByChild("estado").equalTo(false);

			query.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {

					Log.i("INVITACIONES","El numero de invitaciones no recibidas es: "+dataSnapshot.getChildrenCount());
					ArrayList<FirebaseInvitationsReceivedInfo> listaInvitaciones = new ArrayList<>();
					for(DataSnapshot data:dataSnapshot.getChildren()){
						//Seria un hijo diferente por cada invitacion
						FirebaseInvitationsReceivedInfo invitation = data.getValue(FirebaseInvitationsReceivedInfo.class);
						//Le asignamos el auth_key
						invitation.setAuth_key(data.getKey());
						listaInvitaciones.add(invitation);
					}
					if(onAllInvitacionResultListener!=null){
						onAllInvitacionResultListener.onAllInvitationReceived(listaInvitaciones);
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {

				}
			});

		}
	}

	public void setOnAllInvitacionResultListener(OnAllInvitationsReceivedListener listener){
		this.onAllInvitacionResultListener = listener;
	}

	/**
	 * Marks one received invitation as read so later buscarInvitaciones calls skip it;
	 * esperarAvisoInvitacion ignores this change because its onChildChanged is empty.
	 */
	public void notificacionRecibida(String numero,String auth_key){
		DatabaseReference ref = database.getReference("invitations");
		ref.child(numero).child("recibidas").child(auth_key).child("estado").setValue(true);
	}

	//endregion INVITAIONES\/


	//region MENSAJES

	public void sendOneMessageWithTransacction(String conversacionID,String mensaje){
		// Gives messages sequential keys: the counter at "conversations/<id>/id" is raised
		// atomically and the message goes under the committed value. Example: counter 4 becomes 5
		// and the fields are written under child "5"; a missing counter starts at 1. The time
		// stored is the device's formatted local time at send.
		String numero = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).getString("num_completo", null);
		String timestamp = TimeUtils.getSystemDateTimeFormatted();
		final DatabaseReference ref = database.getReference("conversations").child(conversacionID);
		DatabaseReference refId = ref.child("id");
		//Establecemos una transaccion, para poder darnos la razon del mensaje
		refId.runTransaction(new Transaction.Handler() {
			@Override
			public Transaction.Result doTransaction(MutableData currentData) {
				if(currentData.getValue() == null){
					//Sin contador todavia: el primer mensaje va a la entrada 1
					currentData.setValue(1L);
				}else{
					// The counter is stored as a number, which the client reads back as a Long.
					long num_entrada = (long) currentData.getValue() + 1;
					Log.i("TRANSACTION", "NO nulo, vale: " + num_entrada);
					currentData.setValue(num_entrada);
				}
				return Transaction.success(currentData);
			}

			@Override
			public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
				Log.d("TRANSACTION", "postTransaction:onComplete:" + databaseError);
				// doTransaction may run more than once (first with no cached value), so the message is
				// written once, under the number the counter was committed with.
				if(databaseError == null && b){
					// The snapshot holds the committed counter, so concurrent senders each get
					// their own number.
					String num_entrada = String.valueOf(dataSnapshot.getValue());
					ref.child(num_entrada).child("usuario").setValue(numero);
					ref.child(num_entrada).child("mensaje").setValue(mensaje);
					ref.child(num_entrada).child("timestamp").setValue(timestamp);
				}
			}
		});

	}

	/**
	 Enviamos un mensaje a la conversacion indicada, guardando en firebaseDatabase el usuario (num_completo) desde el que se envia.
	 */
	public String sendOneMessage(String conversacionID, String mensaje){

		// Pushes one message under a key generated on the device, so the key exists before the
		// write reaches the server and is returned even offline. The stored estado starts at
		// "enviado" and setMessageState later changes it to "recibido".
		String numero = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).getString("num_completo", null);
		String timestamp = TimeUtils.getSystemDateTimeFormatted();
		DatabaseReference ref = database.getReference("conversations").child(conversacionID);

		HashMap<String,Object> insert = new HashMap<>();
		insert.put("usuario",numero);
		insert.put("mensaje",mensaje);
		insert.put("timestamp",timestamp);
		// A placeholder the server replaces with its own time in milliseconds when it applies the
		// write; recoverConversation orders by this field.
		insert.put("timestamp_ms", ServerValue.TIMESTAMP);
		insert.put("estado","enviado");
		//Al hacer un push, se genera una clave unica dentro de la conversacion, podemos aprovecharnos de ella para el acuse de mensajes
		DatabaseReference nuevo = ref.push();
		//Recuperamos la key generada por firebase
		String key =  nuevo.getKey();
		// All fields go in one setValue, so listeners never see a partly written message.
		nuevo.setValue(insert);

		return key;
	}


	/**
	 * Both the reference and the listener are stored in fields for unSuscribeConversation; a
	 * second call without unsubscribing first replaces the fields while the earlier listener stays
	 * attached.
	 */
	public void receiveMessagesFromConversation(final String conversacionID){
		refConversacion = database.getReference("conversations").child(conversacionID);
		// With keepSynced false the data is only kept in sync while a listener is attached.
		refConversacion.keepSynced(false);
		//Añadimos un listener para ir recuperando todos los mensajes que van llegando

		childEventListener_2 = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot dataSnapshot, String s) {
				// Fires for every message already stored and then for each new one; the received
				// and read listeners each get their own mapped copy with the push key set.
				if(onMessageReceivedListener!=null){
					FirebaseMessage message = dataSnapshot.getValue(FirebaseMessage.class);
					message.setKey(dataSnapshot.getKey());
					Log.i("MESSAGE RECEIVED",message.toString());
					onMessageReceivedListener.onMessageReceived(conversacionID,message);
				}
				if(onMessageReadedListener!=null){
					FirebaseMessage message = dataSnapshot.getValue(FirebaseMessage.class);
					message.setKey(dataSnapshot.getKey());
					onMessageReadedListener.onMessageReaded(conversacionID,message);
				}
			}

			@Override
			public void onChildChanged(DataSnapshot dataSnapshot, String s) {
				// A change to an existing message, e.g. estado going from "enviado" to "recibido"
				// via setMessageState, reaches only the read listener.
				if(onMessageReadedListener!=null){
					FirebaseMessage message = dataSnapshot.getValue(FirebaseMessage.class);
					message.setKey(dataSnapshot.getKey());
					onMessageReadedListener.onMessageReaded(conversacionID,message);
				}
			}

			@Override
			public void onChildRemoved(DataSnapshot dataSnapshot) {

			}

			@Override
			public void onChildMoved(DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		};
		refConversacion.addChildEventListener(childEventListener_2);
	}


	/**
	 Elimina el escucha de la conversacion y el de quien escribe, para evitar que se este consumiento todo el rato
	 */
	public void unSuscribeConversation(){
		// Each listener is reset to null after removal, so repeated calls do nothing.
		if(childEventListener_2!=null){
			Log.i("REMOVE","Remove listener");
			refConversacion.removeEventListener(childEventListener_2);
			childEventListener_2 = null;
		}
		if(childEventListener_quienEscribe!=null){
			refConversationQuien.removeEventListener(childEventListener_quienEscribe);
			childEventListener_quienEscribe = null;
		}
	}

	public void setOnMessageReceivedListener(OnMessageReceivedListener listener){
		this.onMessageReceivedListener = listener;
	}

	public void setOnMessageReadedListener(OnMessageReadedListener listener){
		this.onMessageReadedListener = listener;
	}

	/**
	 * key is the push key returned by sendOneMessage; the write fires onChildChanged in every
	 * client listening to this conversation.
	 */
	public void setMessageState(String conversationID,String key){
		DatabaseReference ref = database.getReference("conversations").child(conversationID).child(key).child("estado");
		ref.setValue("recibido");

	}

	/**
	 * One read of the whole conversation; only the number of children reaches the listener, so the
	 * ordering by timestamp_ms has no effect on the result. A missing or empty conversation maps
	 * to null and is reported as 0.
	 */
	public void recoverConversation(final String conversacionID){
		DatabaseReference ref = database.getReference("conversations").child(conversacionID);
		ref.keepSynced(false);
		Query queryRef =  ref.orderByChild("timestamp_ms");
		queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if(onRecoveryNumMessagesListener!=null){
					// The anonymous subclass keeps the generic map type at runtime, which getValue
					// needs to map each child to a FirebaseMessage.
					GenericTypeIndicator<HashMap<String,FirebaseMessage>> t = new GenericTypeIndicator<HashMap<String, FirebaseMessage>>() {};
					HashMap<String,FirebaseMessage> listMessages = dataSnapshot.getValue(t);
					if(listMessages!=null){
						onRecoveryNumMessagesListener.onRecoveryNumMessages(conversacionID,listMessages.size());
					}else{
						onRecoveryNumMessagesListener.onRecoveryNumMessages(conversacionID,0);
					}

				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

	}

	public void setOnRecoveryNumMessagesListener(OnRecoveryNumMessagesListener listener){
		this.onRecoveryNumMessagesListener = listener;
	}

	/**
	 * Reads the client's own connection flag at ".info/connected" once; if it is false, signIn is
	 * started again. The result is only logged and is not returned.
	 */
	public void isConnected(){
		DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
		connectedRef.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				boolean connected = snapshot.getValue(Boolean.class);
				if (connected) {
					Log.i("CONN_STATE","Conectado!");
				} else {
					Log.i("CONN_STATE","Desconectado!");
					//Si estamos desconectados, volvemos a intentar conectar de nuevo
					SignInEmailPassword.getInstance().signIn();

				}
			}

			@Override
			public void onCancelled(DatabaseError error) {
				System.err.println("Listener was cancelled");
				// Cancellation is also written to the app's log file with the local time.
				Escritor.escribir("KakuyLog.txt","Listener was cancelled at: "+TimeUtils.getSystemDateTimeFormatted()+"\r\n");
			}
		});

	}


	/**
	 * Attaches a lasting listener on the user's received invitation; the first time it holds data,
	 * the invitation goes to the callback captured here and the listener removes itself. If the
	 * node does not exist yet, the listener stays attached until it appears.
	 */
	public void getKeypassConversacion(String auth_key){
		String numero = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).getString("num_completo", null);
		DatabaseReference ref = database.getReference("invitations").child(numero).child("recibidas").child(auth_key);
		// Each request answers with the callback set when it was made.
		final OnResultEventListener recovery = onKeypassConversacionRecovery;
		ref.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				if(recovery!=null){
					FirebaseInvitationsReceivedInfo invitation = dataSnapshot.getValue(FirebaseInvitationsReceivedInfo.class);
					if(invitation!=null){
						recovery.onResultEvent(invitation);
						// Removing the listener here stops later writes to the same node, such as
						// estado set by notificacionRecibida, from reporting the invitation again.
						ref.removeEventListener(this);
					}
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	public void setOnKeypassConversacionRecovery(OnResultEventListener listener){
		onKeypassConversacionRecovery = listener;
	}
	//endregion MENSAJES\/

	public void añadirFeedback(String text){
		// push gives each feedback entry a unique key; only the text is stored, with no sender
		// number.
		DatabaseReference ref = database.getReference("feedback");

		HashMap<String,Object> insert = new HashMap<>();

		insert.put("mensaje",text);
		ref.push().setValue(insert);

	}


	/**
	 * Uploads a text file to Storage under "<user>/<nombre>_<date>", where the date part is
	 * Date.toString text and so contains spaces and colons. A null file does nothing; every upload
	 * listener only logs.
	 */
	public void enviarLogApp(File file,String nombre){

		if(file!=null){
			final Uri fileUri = Uri.fromFile(file);

			// Create the metadata
			StorageMetadata metadata = new StorageMetadata.Builder()
					.setContentType("text/plain")
					.build();

			// Upload file and metadata to the path '<usuario>/<nombre>_<fecha>'
			StorageReference storageRef = storage.getReferenceFromUrl("gs://app-bucket.example/") ;
			String path=AppController.getInstance().getKakuyUser();
			path+="/"+nombre+"_"+new Date(System.currentTimeMillis());
			UploadTask uploadTask = storageRef.child(path).putFile(fileUri, metadata);

// Listen for state changes, errors, and completion of the upload.
			uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
				@Override
				public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
					// Percentage of bytes sent, e.g. 512 of 2048 gives 25.0; a total of 0 yields
					// NaN or Infinity from double division rather than an exception.
					double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
					System.out.println("Upload is " + progress + "% done");
				}
			}).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
				@Override
				public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
					Log.i("ARCHIVO","Pausado al subir");
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception exception) {
					Log.i("ARCHIVO","Fallo al subir");
				}
			}).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
				@Override
				public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
					Log.i("ARCHIVO","Subido correctamente");
				}
			});

		}
	}


	/**
	 * Estado del usuario actual en la conversacion. Para luego permitir consultar los estados de la conversacion y mostrar icono de conectados
	 * @param auth_key
	 * @param estado
	 */
	public void setPresenteEnConversacion(String auth_key,boolean estado){
		// Writes the user's own flag under "invitados", the same flag anadirConversacion set to
		// false for every participant, so other clients can show who is present.
		String mi_numero = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).getString("num_completo", null);
		database.getReference("conversations_data").child(auth_key).child("invitados").child(mi_numero).setValue(estado);
	}

	/**
	 * Setting "iniciada" to true is what triggers onConnected in clients waiting in
	 * waitForActiveUser.
	 */
	public void setActiveConversation(String auth_key,boolean estado){
		database.getReference("conversations_data").child(auth_key).child("iniciada").setValue(estado);
	}

	/**
	 * Reads "iniciada" once per call; with retry 0 the first answer is discarded and a second read
	 * (retry 1) is reported, while retry 1 or more reports the first read. The value is passed on
	 * raw, Boolean or null.
	 */
	public void isConversacionActiva(final String auth_key,final int retry){
		DatabaseReference refData = database.getReference("conversations_data").child(auth_key).child("iniciada");
		refData.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				if(retry < 1){
					isConversacionActiva(auth_key,retry+1);
				}else {
					if (onConversationActiveListener != null) {
						onConversationActiveListener.onResultEvent(dataSnapshot.getValue());
					}
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	public void setOnConversationActiveListener(OnResultEventListener listener){
		this.onConversationActiveListener = listener;
	}

	/**
	 * Same two-read pattern as isConversacionActiva, but maps the whole "conversations_data" entry
	 * into FirebaseConversationData before reporting it.
	 */
	public void getConversationData(final String auth_key,final int retry){
		DatabaseReference refData = database.getReference("conversations_data").child(auth_key);
		refData.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if(retry < 1) {
					getConversationData(auth_key,retry+1);
				}else {
					FirebaseConversationData data = dataSnapshot.getValue(FirebaseConversationData.class);
					if (onConversationDataListener != null) {
						onConversationDataListener.onData(data);
					}
				}
			}
			@Override
			public void onCancelled(DatabaseError databaseError) {
			}
		});
	}

	public void setOnConversationDataListener(OnConversationDataListener listener){
		onConversationDataListener = listener;
	}

	/**
	 * Starts the network-time task and blocks the calling thread on get() until it returns, then
	 * stores that time as the conversation timestamp, which ends the polling in
	 * recuperarTimeStampConversacion. Interruption or task failure are only printed, and nothing
	 * is written.
	 */
	public void anadirTimestampConversacion(String auth_key){
		AsyncTaskNTP_recepcion task = new AsyncTaskNTP_recepcion();
		try {
			task.execute();
			long timestamp = task.get();
			database.getReference("conversations_data").child(auth_key).child("timestamp").setValue(timestamp);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lasting listener on "iniciada": it fires at once with the current value and again on each
	 * change, and only a true value is reported. The reference and listener are kept for
	 * unSuscribeWaitForUsers.
	 */
	public void waitForActiveUser(final String auth_key){

		refConversacionData = database.getReference("conversations_data").child(auth_key).child("iniciada");
		refConversacionData.keepSynced(false);
		eventListener_ConversasionData = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if(onActiveUserListener!=null){
					// The cast expects the node to hold a boolean, as anadirConversacion and
					// setActiveConversation write.
					boolean estado = (boolean) dataSnapshot.getValue();
					if(estado){
						onActiveUserListener.onConnected();
					}
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		};
		refConversacionData.addValueEventListener(eventListener_ConversasionData);
	}

	public void setOnActiveUser(OnActiveUserListener listener){
		onActiveUserListener = listener;
	}

	/**
	 * Removes the listener but leaves both fields set, so a second call removes the same listener
	 * again.
	 */
	public void unSuscribeWaitForUsers(){
		if(eventListener_ConversasionData!=null){
			refConversacionData.removeEventListener(eventListener_ConversasionData);
		}
	}

	/**
	 * Listens to the whole conversations_data entry but reports only changes to "escribiendo". The
	 * state at attach time is not reported, because onChildAdded does nothing. The listener stays
	 * attached until unSuscribeConversation is called.
	 */
	public void quienEscribe(String conversationID){
		refConversationQuien = database.getReference("conversations_data").child(conversationID);

		childEventListener_quienEscribe = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onChildChanged(DataSnapshot dataSnapshot, String s) {
				//Si ha cambiado algun valor, tenemos que averiguar si es el de escribiendo
				if(dataSnapshot.getKey().equals("escribiendo")){
					// Changes to the other children, such as invitados, iniciada or timestamp, are
					// ignored.
					if(onUserWritingListener!=null){
						GenericTypeIndicator<HashMap<String,Boolean>> t = new GenericTypeIndicator<HashMap<String, Boolean>>() {};
						// Maps each participant's full number to their typing flag, e.g.
						// {"34600000000": true}, with one entry for each participant
						// anadirConversacion registered.
						HashMap<String,Boolean> list = dataSnapshot.getValue(t);
						onUserWritingListener.onWriting(list);
					}
				}
			}

			@Override
			public void onChildRemoved(DataSnapshot dataSnapshot) {

			}

			@Override
			public void onChildMoved(DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		};
		refConversationQuien.addChildEventListener(childEventListener_quienEscribe);

	}
	public void setOnUserWritingListener(OnUserWritingListener listener){
		onUserWritingListener = listener;
	}

	/**
	 * Skips the write when the user's number is unknown; otherwise the change reaches other
	 * clients through quienEscribe.
	 */
	public void modifyWrittingState(String auth_key,boolean estado) {
		String mi_numero = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).getString("num_completo", null);
		if(mi_numero!=null){
			database.getReference("conversations_data").child(auth_key).child("escribiendo").child(mi_numero).setValue(estado);
		}
	}
}
