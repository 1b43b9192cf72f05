/*
 * Holds the base URLs and path suffixes of the remote REST services; callers build a request
 * address by joining SERVICES_URL with one of the paths, as the persistence sync code does for
 * insertJson, updateJson and deleteJson.
 */
package com.zallavio;

/**
 * Every field is public static and not final, so any code can reassign it at runtime, and because
 * callers join the strings at call time, changing SERVICES_URL redirects every later request.
 */
public class ServicesHandler {

    // Variables de ruteo de los servicios de BaaS
	public static String SERVICES_URL = "http://services.example/rest";
	public static String RSS_SERVICE_PATH = "/rss/getFeed";
	public static String NOTIFICATIONS_REG_SERVICE_PATH = "/notifications/register";
	public static String NOTIFICATIONS_SEND_SERVICE_PATH = "/notifications/sendNotification";
	public static String CLIENTES_LOGIN = "/clientes/login";
	public static String CLIENTES_LOGIN_CELULAR = "/clientes/loginCelular";
	public static String CLIENTES_LOGOUT = "/clientes/logout";
	public static String CLIENTES_CREAR_CLIENTE = "/clientes/crearCliente";
	public static String CLIENTES_AUTORIZAR_INSERCION = "/clientes/autorizarClienteInsercion";
	public static String CLIENTES_AUTORIZAR_BORRADO = "/clientes/autorizarClienteBorrado";
	public static String CLIENTES_AUTORIZAR_ESCRITURA = "/clientes/autorizarClienteEscritura";
	public static String CLIENTES_AUTORIZAR_LECTURA = "/clientes/autorizarClienteLectura";
	public static String CLIENTES_CREAR_ROL = "/clientes/crearRol";
	public static String CLIENTES_AGREGAR_ROL = "/clientes/agregarRolCliente";
	public static String CLIENTES_QUITAR_ROL = "/clientes/quitarRolCliente";
	public static String CLIENTES_OBTENER_DATOS = "/clientes/obtenerDatosCliente";
	public static String PERSISTENCIA_INSERTAR_JSON = "/persistencia/insertJson";
    public static String PERSISTENCIA_UPDATE_JSON = "/persistencia/updateJson";
    public static String PERSISTENCIA_DELETE_JSON = "/persistencia/deleteJson";
    public static String PERSISTENCIA_SELECT_JSON = "/persistencia/selectJson";
    public static String PERSISTENCIA_CREAR_TABLA = "/persistencia/crearTabla";
    public static String APLICACION_OBTENER_DATOS = "/aplicacion/getApplication";
    
    // Variables de ruteo de los servicios de integración
    public static String EXTERNAL_SERVICES_URL = "http://external.example/baas-core/rest/integracion/authenticate/";
}
