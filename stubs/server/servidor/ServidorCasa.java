/*
 * Stand-in house server (stubs/server), on the JDK's com.sun.net.httpserver: the origin lookup
 * (/api/url), the REST and OData API (/futebolapi/...), the SOAP service (/ws/betmobilenovo.asmx)
 * and the update package, answered as the app's callers parse them. The data and rules are in
 * Casa; run alone with: ServidorCasa [port, 80 by default] [seed file].
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import servidor.Casa.Aposta;
import servidor.Casa.Bolao;
import servidor.Casa.EventoBolao;
import servidor.Casa.Item;
import servidor.Casa.Jogo;
import servidor.Casa.Loteria;
import servidor.Casa.Odd;
import servidor.Casa.OddLoteria;
import servidor.Casa.Palpite;
import servidor.Casa.Recusa;
import servidor.Casa.Sorteio;
import servidor.Casa.Usuario;

public class ServidorCasa {

    public static final Path SEMENTE = Paths.get("stubs", "server", "servidor", "casa.json");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("ddMMyyyy");
    private static final DateTimeFormatter DIA_BARRA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DIA_US = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter DD_MM_YY = DateTimeFormatter.ofPattern("dd/MM/yy");
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    public Casa casa;
    private final Path semente;
    private HttpServer http;

    public ServidorCasa(Path semente) throws IOException {
        this.semente = semente;
        casa = new Casa(semente);
    }

    public static void main(String[] args) throws IOException {
        ServidorCasa s = new ServidorCasa(args.length > 1 ? Paths.get(args[1]) : SEMENTE);
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        s.iniciar(porta);
        System.out.println("Servidor da casa em http://localhost:" + porta + " (casas: " + s.casa.servidores.keySet() + ")");
    }

    public void iniciar(int porta) throws IOException {
        http = HttpServer.create(new InetSocketAddress(porta), 0);
        http.createContext("/", this::tratar);
        http.start();
    }

    /** Back to the seed data, as a fresh start of the server. */
    public synchronized void reiniciar() throws IOException {
        casa = new Casa(semente);
    }

    private void tratar(HttpExchange ex) throws IOException {
        try {
            byte[] corpo = ler(ex.getRequestBody());
            String caminho = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+$", "");
            synchronized (this) {
                if (caminho.equals("/ws/betmobilenovo.asmx")) {
                    soap(ex, corpo);
                } else if (caminho.startsWith("/futebolapi/odata/loteria")) {
                    loterias(ex, casa.sessao(cabecalho(ex, "AUTHTOKEN"), cabecalho(ex, "ID")));
                } else if (caminho.startsWith("/futebolapi/api/")) {
                    rest(ex, caminho.substring("/futebolapi/api/".length()), corpo);
                } else if (caminho.endsWith("/api/url")) {
                    origem(ex);
                } else if (caminho.equals("/" + casa.versao.get("pasta").getAsString().toLowerCase(Locale.ROOT) + "/betmobile2.apk")) {
                    enviar(ex, 200, "application/vnd.android.package-archive",
                            Files.readAllBytes(semente.resolveSibling(casa.versao.get("pasta").getAsString()).resolve("betmobile2.apk")));
                } else {
                    throw new Recusa(404, "Não encontrado: " + caminho);
                }
            }
        } catch (Recusa r) {
            JsonObject o = new JsonObject();
            o.addProperty("Message", r.getMessage());
            json(ex, r.status, o);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("Message", String.valueOf(e));
            json(ex, 500, o);
        } finally {
            ex.close();
        }
    }

    // ---- plumbing

    private static byte[] ler(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static String cabecalho(HttpExchange ex, String nome) {
        return ex.getRequestHeaders().getFirst(nome);
    }

    private static void enviar(HttpExchange ex, int status, String tipo, byte[] dados) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, dados.length == 0 ? -1 : dados.length);
        OutputStream out = ex.getResponseBody();
        out.write(dados);
        out.close();
    }

    private static void json(HttpExchange ex, int status, JsonElement corpo) throws IOException {
        enviar(ex, status, "application/json; charset=utf-8", GSON.toJson(corpo).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject obj(Object... pares) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pares.length; i += 2) {
            Object v = pares[i + 1];
            if (v instanceof JsonElement) o.add((String) pares[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) pares[i], (Number) v);
            else o.addProperty((String) pares[i], v == null ? null : String.valueOf(v));
        }
        return o;
    }

    private static String texto(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int inteiro(JsonObject o, String campo) {
        return (int) Casa.valor(texto(o, campo));
    }

    private static String iso(LocalDateTime d) {
        return d.format(Casa.ISO);
    }

    /** SOAP text fields may hold no ',' or ';'. */
    private static String campo(Object v) {
        return String.valueOf(v).replace(",", " ").replace(";", " ");
    }

    private static String num(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String linha(Object... campos) {
        StringBuilder s = new StringBuilder();
        for (Object c : campos) s.append(s.length() == 0 ? "" : ",").append(campo(c));
        return s.toString();
    }

    private static LocalDateTime inicioDia(String texto, DateTimeFormatter f) {
        return LocalDate.parse(texto.trim(), f).atStartOfDay();
    }

    private static LocalDateTime fimDia(String texto, DateTimeFormatter f) {
        return LocalDate.parse(texto.trim(), f).atTime(LocalTime.MAX);
    }

    // ---- origin lookup

    private void origem(HttpExchange ex) throws IOException {
        String consulta = ex.getRequestURI().getRawQuery();
        String nome = "";
        for (String par : consulta == null ? new String[0] : consulta.split("&"))
            if (par.startsWith("servidor=")) nome = URLDecoder.decode(par.substring(9), "UTF-8");
        JsonObject base = casa.servidores.get(nome.trim().toLowerCase(Locale.ROOT));
        if (base == null) throw new Recusa(404, "Servidor desconhecido");
        json(ex, 200, base);
    }

    // ---- REST

    private void rest(HttpExchange ex, String rota, byte[] corpo) throws IOException {
        JsonObject body = corpo.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(corpo, StandardCharsets.UTF_8)).getAsJsonObject();
        if (rota.equals("login/autenticar")) {
            Usuario u = casa.login(texto(body, "NOME"), texto(body, "SENHA"));
            if (u == null) throw new Recusa(404, "Usuário ou senha inválidos");
            json(ex, 200, obj("ID", u.id, "NOME", u.login, "NIVEL", u.nivel, "AUTHTOKEN", casa.abrirSessao(u),
                    "VIVO", u.vivo, "VIVO_SUPERV", u.vivoSuperv));
            return;
        }
        if (rota.equals("login/mudarsenha")) {
            Usuario u = casa.login(texto(body, "NOME"), texto(body, "SENHA"));
            if (u == null) throw new Recusa(404, "Usuário ou senha inválidos");
            if (texto(body, "NOVA_SENHA").trim().isEmpty()) throw new Recusa("Informe a nova senha.");
            u.senha = texto(body, "NOVA_SENHA").trim();
            json(ex, 200, obj("ID", u.id));
            return;
        }
        Usuario u = casa.sessao(cabecalho(ex, "AUTHTOKEN"), cabecalho(ex, "ID"));
        String[] r = rota.split("/");
        String chave = r[0].replace("apostaslot", "apostalot") + (r.length > 1 ? "/" + r[1] : "");
        switch (chave) {
            case "campjogo/getevents2": json(ex, 200, eventos(Integer.parseInt(r[2]), false)); break;
            case "campjogoslive/getevents": json(ex, 200, eventosVivo()); break;
            case "campjogosind": json(ex, 200, eventosIndividuais()); break;
            case "campjogo/getodds": json(ex, 200, maisApostas(Integer.parseInt(r[2]))); break;
            case "campjogoslive/getevent": json(ex, 200, maisApostasVivo(Integer.parseInt(r[2]))); break;
            case "v_camp_jogos2/getall2": {
                String consulta = ex.getRequestURI().getQuery();
                json(ex, 200, eventos(consulta != null && consulta.startsWith("ESPID=") ? Integer.parseInt(consulta.substring(6)) : 1, true));
                break;
            }
            case "aposta": json(ex, 200, salvarAposta(u, body, false)); break;
            case "aposta/apostalive": json(ex, 200, salvarAposta(u, body, true)); break;
            case "aposta/confirmaprebilhete": json(ex, 200, confirmarPreBilhete(u, body)); break;
            case "caixa/detalheaposta": json(ex, 200, detalhe(u, ex)); break;
            case "caixa/soliccancel": {
                casa.cancelar(casa.aposta(cabecalho(ex, "COD"), 'F'), u);
                json(ex, 200, obj("Message", "Bilhete cancelado."));
                break;
            }
            case "apostalot": json(ex, 200, bilheteLoteria(casa.apostarLoteria(u, texto(body, "CLIENTE"),
                    Casa.valor(texto(body, "VL_APOSTA")), inteiro(body, "SORT_ID"), texto(body, "ITENS")))); break;
            case "apostalot/bilhete": {
                Aposta a = casa.aposta(cabecalho(ex, "COD_BILHETE"), 'L');
                if (a == null || !casa.ve(u, a.usuario)) throw new Recusa(404, "Bilhete não encontrado.");
                if (casa.status(a) != 0 || !a.sorteio.data.isAfter(Casa.agora()))
                    throw new Recusa("Somente bilhetes em aberto podem ser reimpressos.");
                json(ex, 200, bilheteLoteria(a));
                break;
            }
            case "apostalot/caixa": json(ex, 200, caixaLoteria(u, ex)); break;
            case "bolao/apostagetboloes": json(ex, 200, boloes()); break;
            case "bolao/postaposta": json(ex, 200, salvarBolao(u, body)); break;
            case "bolao/consultaprebilhete": json(ex, 200, preBilheteBolao(body)); break;
            case "bolao/confirmaprebilhete": {
                Aposta a = preBilheteBolaoAposta(texto(body, "Codigo"));
                casa.apostarBolao(a, u);
                casa.preBilhetesBolao.remove(a);
                casa.gravar(a);
                json(ex, 200, obj("Codigo", a.codigo));
                break;
            }
            case "caixabolao/detalheaposta": json(ex, 200, detalheBolao(u, ex)); break;
            case "caixabolao/resumogeral": json(ex, 200, resumoBolao(u, body)); break;
            default: throw new Recusa(404, "Não encontrado: " + rota);
        }
    }

    private JsonObject evento(Jogo j) {
        return obj("camp_id", j.campeonato.id, "camp_nome", j.campeonato.nome, "dt_hr_ini", iso(j.inicio),
                "camp_jog_id", j.id, "casa_time_id", j.casaId, "casa_time", j.casa,
                "visit_time_id", j.foraId, "visit_time", j.fora, "esporte_id", j.campeonato.esporte);
    }

    private static int extras(Jogo j) {
        int n = 0;
        for (Odd o : j.odds)
            if (Casa.lado(o).isEmpty()) n++;
        return n;
    }

    /** Pre-match games: getEvents2 wraps each in {Key, Value}; the older getAll2 gives odd types 1, 2, 3 and scores. */
    private JsonArray eventos(int esporte, boolean antigo) {
        JsonArray r = new JsonArray();
        for (Jogo j : casa.abertos(esporte, false)) {
            if (j.campeonato.esporte > 100) continue;
            JsonObject v = evento(j);
            JsonArray odds = new JsonArray();
            for (Odd o : j.odds)
                if (!Casa.lado(o).isEmpty())
                    odds.add(antigo ? obj("odd_tipo", "1X2".indexOf(Casa.lado(o)) + 1, "taxa", o.taxa, "jog_odd_id", o.id)
                            : obj("key_tag", o.keyTag, "taxa", o.taxa, "jog_odd_id", o.id));
            if (odds.size() > 0) v.add("Odds", odds);
            v.addProperty("qtd_odds", extras(j));
            if (antigo) {
                v.addProperty("placar_c", "");
                v.addProperty("placar_f", "");
            }
            r.add(antigo ? v : obj("Key", j.id, "Value", v));
        }
        return r;
    }

    private JsonArray eventosVivo() {
        JsonArray r = new JsonArray();
        for (Jogo j : casa.abertos(0, true)) {
            JsonObject v = evento(j);
            v.addProperty("event_id", j.id);
            for (Odd o : j.odds) {
                String s = Casa.lado(o).equals("1") ? "c" : Casa.lado(o).equals("X") ? "e" : Casa.lado(o).equals("2") ? "f" : "";
                if (s.isEmpty()) continue;
                v.addProperty("taxa_" + s, o.taxa);
                v.addProperty("taxa_" + s + "_id", o.id);
                v.addProperty("taxa_" + s + "_key_tag", o.keyTag);
            }
            v.addProperty("tm", (int) java.time.Duration.between(j.inicio, Casa.agora()).toMinutes());
            v.addProperty("md", 1);
            v.addProperty("placar_c", j.placarC);
            v.addProperty("placar_f", j.placarF);
            v.addProperty("qtd_odds", extras(j));
            r.add(v);
        }
        return r;
    }

    private JsonArray eventosIndividuais() {
        JsonArray r = new JsonArray();
        for (Jogo j : casa.abertos(0, false)) {
            if (j.campeonato.esporte <= 100) continue;
            JsonArray part = new JsonArray();
            for (Odd o : j.odds)
                part.add(obj("ID", o.participante, "TIME_ID", o.timeId, "TIME_NOME", o.descricao,
                        "Odds", jsonArray(obj("ODD_TIPO", 99101, "TAXA", o.taxa, "ID", o.id))));
            r.add(obj("CAMP_ID", j.campeonato.id, "CAMP_NOME", j.campeonato.nome, "DT_INI", iso(j.inicio),
                    "ESPORTE_ID", j.campeonato.esporte, "PARTICIPANTES", part));
        }
        return r;
    }

    private static JsonArray jsonArray(JsonElement... itens) {
        JsonArray a = new JsonArray();
        for (JsonElement e : itens) a.add(e);
        return a;
    }

    private Jogo jogoAberto(int id, boolean vivo) {
        Jogo j = casa.jogo(id);
        if (j == null || j.vivo != vivo || j.terminou()) throw new Recusa(404, "Jogo não encontrado.");
        return j;
    }

    private JsonArray maisApostas(int id) {
        JsonArray r = new JsonArray();
        for (Odd o : jogoAberto(id, false).odds)
            r.add(obj("Value", obj("jog_odd_id", o.id, "odd_tipo", 1, "descricao", o.descricao, "taxa", o.taxa,
                    "cat_id", o.cat, "escopo", o.escopo, "key_tag", o.keyTag)));
        return r;
    }

    private JsonObject maisApostasVivo(int id) {
        Jogo j = jogoAberto(id, true);
        JsonArray bets = new JsonArray();
        for (Odd o : j.odds)
            bets.add(obj("Id", o.id, "Name", o.descricao, "Price", o.taxa, "KeyTag", o.keyTag));
        return obj("event_id", j.id, "Bets", bets);
    }

    /** Football slip: pre-match picks by jog_odd_id, live ones by betid and evento_id. */
    private JsonObject salvarAposta(Usuario u, JsonObject body, boolean vivo) {
        Aposta a = new Aposta();
        a.tipo = 'F';
        a.cliente = texto(body, "NomeCli");
        a.vlAposta = Casa.valor(texto(body, "VlAposta"));
        JsonArray jogos = body.has("jogos") && body.get("jogos").isJsonArray() ? body.getAsJsonArray("jogos") : new JsonArray();
        for (JsonElement e : jogos) {
            JsonObject j = e.getAsJsonObject();
            Odd o = casa.odds.get(vivo ? inteiro(j, "betid") : inteiro(j, "jog_odd_id"));
            boolean confere = o != null && o.jogo.vivo == vivo && (vivo
                    ? o.jogo.id == inteiro(j, "evento_id")
                    : (o.participante != 0 ? o.participante : o.jogo.id) == inteiro(j, "camp_jog_id"));
            if (!confere) throw new Recusa("Cotação alterada ou indisponível. Atualize os jogos.");
            Item it = new Item();
            it.odd = o;
            it.taxa = o.taxa;
            a.itens.add(it);
        }
        casa.validarFutebol(a, u);
        casa.calcularPremio(a);
        casa.gravar(a);
        return obj("ID", a.id, "Codigo", a.codigo);
    }

    private JsonObject confirmarPreBilhete(Usuario u, JsonObject body) {
        Aposta a = casa.aposta(texto(body, "Codigo"), 'F');
        if (a == null || a.statusGravado != -2) throw new Recusa(404, "Pré-bilhete não encontrado.");
        casa.validarFutebol(a, u);
        casa.calcularPremio(a);
        return obj("ID", a.id, "Codigo", a.codigo);
    }

    private Aposta visivel(Usuario u, String codigo, char tipo) {
        Aposta a = codigo == null ? null : casa.aposta(codigo, tipo);
        if (a == null || (a.statusGravado != -2 && !casa.ve(u, a.usuario))) throw new Recusa(404, "Bilhete não encontrado.");
        return a;
    }

    private JsonObject detalhe(Usuario u, HttpExchange ex) {
        Aposta a = visivel(u, cabecalho(ex, "COD"), 'F');
        int impresso = a.impresso;
        if ("1".equals(cabecalho(ex, "INT"))) casa.imprimir(a);
        int acertos = 0;
        JsonArray itens = new JsonArray();
        for (Item it : a.itens) {
            Jogo j = it.odd.jogo;
            Boolean g = Casa.ganhou(it.odd);
            if (Boolean.TRUE.equals(g)) acertos++;
            JsonObject o = obj("casa_nome", it.odd.participante != 0 ? it.odd.descricao : j.casa, "visit_nome", j.fora,
                    "dt_jogo", iso(j.inicio), "odd_desc", it.odd.descricao, "taxa", it.taxa, "sit_desc", Casa.itemDesc(g),
                    "camp_id", j.campeonato.id, "camp_nome", j.campeonato.nome,
                    "esporte", casa.esportes.get(j.campeonato.esporte), "vivo", j.vivo ? 1 : 0);
            if (j.terminou() && j.placarC != null) {
                o.addProperty("placar_c", j.placarC);
                o.addProperty("placar_f", j.placarF);
            }
            itens.add(o);
        }
        int status = casa.status(a);
        JsonObject aposta = obj("dt_cad", iso(a.dtCad), "cliente", a.cliente, "login", a.usuario == null ? "" : a.usuario.login,
                "n_jogos", a.itens.size(), "vl_aposta", a.vlAposta, "vl_premio", a.vlPremio, "vl_premioD", 0,
                "codigo", a.codigo, "taxa", a.taxa, "impresso", impresso, "qtd_acertos", acertos, "vl_pago", a.vlPago,
                "status_desc", Casa.statusDesc(status), "status", status);
        return obj("aposta", aposta, "itens", itens, "data_reimp", a.dataReimp);
    }

    private JsonObject bilheteLoteria(Aposta a) {
        StringBuilder dezenas = new StringBuilder();
        for (int d : a.dezenas) dezenas.append(dezenas.length() == 0 ? "" : " ").append(String.format("%02d", d));
        return obj("EXTRACAO", a.loteria.descricao + " - " + a.sorteio.numero + " - " + a.sorteio.data.format(Casa.DATA_HORA),
                "DEZENAS", dezenas.toString(), "DT_CAD", iso(a.dtCad), "CLIENTE", a.cliente,
                "VL_APOSTA", a.vlAposta, "VL_PREMIO", a.vlPremio, "CODIGO", a.codigo);
    }

    private JsonArray caixaLoteria(Usuario u, HttpExchange ex) {
        Usuario alvo = null;
        for (Usuario o : casa.usuarios)
            if (o.login.equalsIgnoreCase(String.valueOf(cabecalho(ex, "TXT_USUARIO")))) alvo = o;
        if (!casa.ve(u, alvo)) throw new Recusa(403, "Usuário sem permissão.");
        JsonArray r = new JsonArray();
        for (Aposta a : casa.doPeriodo('L', alvo, LocalDateTime.parse(cabecalho(ex, "DT_INI"), Casa.ISO),
                LocalDateTime.parse(cabecalho(ex, "DT_FIM"), Casa.ISO), (int) Casa.valor(cabecalho(ex, "STATUS"))))
            r.add(obj("CODIGO", a.codigo, "VL_APOSTA", a.vlAposta, "VL_PREMIO", a.vlPremio, "CLIENTE", a.cliente,
                    "STATUS_DESC", Casa.statusDesc(casa.status(a))));
        return r;
    }

    private void loterias(HttpExchange ex, Usuario u) throws IOException {
        JsonArray valores = new JsonArray();
        for (Loteria l : casa.loterias) {
            JsonArray sorteios = new JsonArray();
            for (Sorteio s : l.sorteios)
                sorteios.add(obj("ID", s.id, "NUMERO", s.numero, "DT_SORTEIO", iso(s.data)));
            JsonArray odds = new JsonArray();
            for (OddLoteria o : l.odds)
                odds.add(obj("ID", o.id, "QTD", o.qtd, "TAXA", o.taxa));
            valores.add(obj("ID", l.id, "DESCRICAO", l.descricao, "QTD_DEZENAS", l.qtdDezenas, "VL_MIN_APOST", l.vlMin,
                    "VL_MAX_APOST", l.vlMax, "VL_MAX_PREMIO", l.vlMaxPremio, "LOTERIA_SORTEIOS", sorteios, "LOTERIA_ODDS", odds));
        }
        ex.getResponseHeaders().set("DT_SERV", iso(Casa.agora()));
        json(ex, 200, obj("value", valores));
    }

    private JsonArray boloes() {
        JsonArray r = new JsonArray();
        for (Bolao b : casa.boloes) {
            if (!b.fim.isAfter(Casa.agora())) continue;
            JsonArray eventos = new JsonArray();
            for (EventoBolao ev : b.eventos)
                eventos.add(obj("CAD_BOLAO_DET_ID", ev.det, "CAMP_JOG_ID", ev.jogo.id, "CAMP_NOME", ev.jogo.campeonato.nome,
                        "CASA_TIME", ev.jogo.casa, "VISIT_TIME", ev.jogo.fora, "DT_HR_INI", iso(ev.jogo.inicio)));
            r.add(obj("ID", b.id, "DESCRICAO", b.descricao, "VL_APOSTA", b.vlAposta, "TIPO_RESULTADO", b.tipo,
                    "VL_PREMIO", b.vlPremio, "VL_PREMIO_ESTIMADO", casa.premioEstimado(b), "DT_FIM", iso(b.fim),
                    "ListaEventos", eventos));
        }
        return r;
    }

    private JsonObject salvarBolao(Usuario u, JsonObject body) {
        Aposta a = new Aposta();
        a.bolao = casa.bolao(inteiro(body, "ID"));
        a.cliente = texto(body, "NomeCli");
        JsonArray jogos = body.has("jogos") && body.get("jogos").isJsonArray() ? body.getAsJsonArray("jogos") : new JsonArray();
        for (JsonElement e : jogos) {
            JsonObject j = e.getAsJsonObject();
            Palpite p = new Palpite();
            p.det = inteiro(j, "CAD_BOLAO_DET_ID");
            p.resultado = texto(j, "RESULTADO_TMP");
            p.placarC = j.has("PLACAR_C_TMP") ? inteiro(j, "PLACAR_C_TMP") : -1;
            p.placarF = j.has("PLACAR_F_TMP") ? inteiro(j, "PLACAR_F_TMP") : -1;
            a.palpites.put(p.det, p);
        }
        casa.apostarBolao(a, u);
        casa.gravar(a);
        return obj("Codigo", a.codigo);
    }

    private Aposta preBilheteBolaoAposta(String codigo) {
        for (Aposta a : casa.preBilhetesBolao)
            if (a.codigo.equalsIgnoreCase(codigo.trim())) return a;
        throw new Recusa(404, "Pré-bilhete não encontrado.");
    }

    private JsonObject preBilheteBolao(JsonObject body) {
        Aposta a = preBilheteBolaoAposta(texto(body, "Codigo"));
        JsonArray det = new JsonArray();
        for (Palpite p : a.palpites.values())
            det.add(obj("CAD_BOLAO_DET_ID", p.det, "PLACAR_C", p.placarC, "PLACAR_F", p.placarF, "RESULTADO", p.resultado));
        return obj("aposta", obj("CAD_BOLAO_ID", a.bolao.id, "CLIENTE", a.cliente, "PRE_BILHETE_DET", det));
    }

    private JsonObject detalheBolao(Usuario u, HttpExchange ex) {
        Aposta a = visivel(u, cabecalho(ex, "COD"), 'B');
        int impresso = a.impresso;
        if ("1".equals(cabecalho(ex, "INT"))) casa.imprimir(a);
        JsonArray itens = new JsonArray();
        for (EventoBolao ev : a.bolao.eventos) {
            Palpite p = a.palpites.get(ev.det);
            JsonObject o = obj("casa_time", ev.jogo.casa, "visit_time", ev.jogo.fora, "dt_hr_ini", iso(ev.jogo.inicio),
                    "status_item_desc", !ev.jogo.terminou() ? "Aberto" : casa.acertou(a.bolao, ev, p) ? "Acertou" : "Errou",
                    "camp_nome", ev.jogo.campeonato.nome);
            if (a.bolao.tipo == 1) {
                o.addProperty("placar_c", p.placarC);
                o.addProperty("placar_f", p.placarF);
            } else {
                o.addProperty("resultado", p.resultado);
            }
            itens.add(o);
        }
        int status = casa.status(a);
        JsonObject aposta = obj("dt_cad", iso(a.dtCad), "cliente", a.cliente, "login", a.usuario.login, "vl_aposta", a.vlAposta,
                "vl_premio", a.vlPremio, "vl_premio_estimado", casa.premioEstimado(a.bolao), "codigo", a.codigo,
                "impresso", impresso, "qtd_acertos", casa.acertos(a), "vl_pago", a.vlPago,
                "status_desc", Casa.statusDesc(status), "status", status);
        return obj("aposta", aposta, "itens", itens, "data_reimp", a.dataReimp);
    }

    private JsonObject resumoBolao(Usuario u, JsonObject body) {
        Usuario alvo = casa.usuario(inteiro(body, "Usr_id"));
        if (!casa.ve(u, alvo)) throw new Recusa(403, "Usuário sem permissão.");
        LocalDateTime ini = LocalDateTime.parse(texto(body, "dtIni").trim(), DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"));
        LocalDateTime fim = LocalDateTime.parse(texto(body, "dtFim").trim(), DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"));
        int n = 0;
        double bruto = 0, pago = 0, comissao = 0;
        JsonArray dados = new JsonArray();
        for (Aposta a : casa.doPeriodo('B', alvo, ini, fim.withSecond(59).withNano(999999999), inteiro(body, "status"))) {
            if (dados.size() < inteiro(body, "itensPorPagina"))
                dados.add(obj("codigo", a.codigo, "vl_aposta", a.vlAposta, "vl_premio", a.vlPremio, "cliente", a.cliente,
                        "status_desc", Casa.statusDesc(casa.status(a)), "qtd_acertos", casa.acertos(a)));
            if (casa.status(a) == 2) continue;
            n++;
            bruto += a.vlAposta;
            pago += a.vlPago;
            comissao += casa.comissao(a);
        }
        return obj("resumo", jsonArray(obj("NApostas", n, "TotalBruto", Casa.arredonda(bruto), "TotalPago", Casa.arredonda(pago),
                "TotalComissaoUser", Casa.arredonda(comissao))), "dados", dados);
    }

    // ---- SOAP

    private void soap(HttpExchange ex, byte[] corpo) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(corpo));
        Element corpoSoap = null, metodo = null;
        String token = null;
        for (Element e : filhos(doc.getDocumentElement())) {
            if (e.getLocalName().equals("Body")) corpoSoap = e;
            if (e.getLocalName().equals("Header"))
                for (Element h : filhos(e))
                    if (h.getLocalName().equals("token")) token = h.getTextContent().trim();
        }
        if (corpoSoap != null && !filhos(corpoSoap).isEmpty()) metodo = filhos(corpoSoap).get(0);
        if (metodo == null) throw new Recusa(400, "Envelope sem método");
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (Element e : filhos(metodo)) p.put(e.getLocalName().trim(), e.getTextContent());
        String nome = metodo.getLocalName();
        String resultado;
        try {
            resultado = metodoSoap(nome, p, token);
        } catch (Recusa r) {
            String erro = nome.equals("PegaBilhete") ? linha("0", r.getMessage(), "-", "-", "-", "-", "0")
                    : linha(r.status == 401 && (nome.equals("PegarJogos3") || nome.equals("PesquisarVersao")) ? "9" : "0", r.getMessage());
            resultado = erro;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + nome + "Response xmlns=\"" + metodo.getNamespaceURI() + "\"><" + nome + "Result>"
                + resultado.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + nome + "Result></" + nome + "Response></soap:Body></soap:Envelope>";
        enviar(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static List<Element> filhos(Element e) {
        List<Element> r = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE) r.add((Element) n);
        return r;
    }

    private Usuario soapUsuario(String token, Map<String, String> p) {
        return casa.sessao(token, p.containsKey("UsId") ? p.get("UsId") : null);
    }

    private String metodoSoap(String nome, Map<String, String> p, String token) {
        StringBuilder r = new StringBuilder();
        switch (nome) {
            case "PesquisarVersao": {
                casa.sessao(token, null);
                return linha("1", casa.versao.get("maior").getAsInt(), casa.versao.get("menor").getAsInt(),
                        casa.versao.get("revisao").getAsInt(), casa.versao.get("pasta").getAsString());
            }
            case "PegaEsportes": {
                casa.sessao(token, null);
                for (Map.Entry<Integer, String> e : casa.esportes.entrySet())
                    r.append(r.length() == 0 ? "" : ";").append(linha("1", e.getKey(), e.getValue()));
                return r.length() == 0 ? "0,Nenhum esporte" : r.toString();
            }
            case "PegarJogos3": {
                Usuario u = soapUsuario(token, p);
                String[] campos = {"Conf_Id", "Emp_Nome", "Emp_Fone", "Desc_Casa", "Desc_Emp", "Desc_Fora", "Desc_C_M_1",
                        "Desc_C_M_1_5", "Desc_F_M_1", "Desc_F_M_1_5", "Desc_CE", "Desc_CF", "Desc_FE", "Desc_GM", "Desc_Dpl",
                        "Msg1", "Msg2", "Msg3", "Vl_Min_Apost_Fut", "Vl_Max_Apost_Fut", "Vl_Max_Premio_Fut",
                        "Multiplic_Max_Premio", "N_Min_Jogos", "N_Max_Jogos", "Acao_Prem_Max", null, "Desc_Mais_2_5",
                        "Desc_Menos_2_5", "Desc_Ambos", "", "", "", "MaisApostas", "Temp_Limite_Cancel_Fut",
                        "Permite_Solic_Cancel", "Permite_Reimp", "Permite_Reimp_Camb", "Imp_Cod_Barra",
                        "Bloq_Reimp_Apos_Ini", "Bt_Lot", "Senha_Caixa"};
                r.append("1");
                for (String c : campos)
                    r.append(",").append(c == null ? num(u.saldo) : c.isEmpty() ? "0" : campo(casa.config.get(c).getAsString()));
                return r.toString();
            }
            case "PegaCaixa": {
                Usuario u = casa.sessao(token, null);
                Usuario alvo = casa.usuario((int) Casa.valor(p.get("UsId")));
                if (!casa.ve(u, alvo)) return "0,Usuário sem permissão";
                for (Aposta a : casa.doPeriodo('F', alvo, inicioDia(p.get("dtIni"), DIA), fimDia(p.get("dtFim"), DIA),
                        (int) Casa.valor(p.get("statusAtual")))) {
                    int s = casa.status(a);
                    r.append(r.length() == 0 ? "" : ";").append(linha("1", a.codigo, a.cliente, a.itens.size(), num(a.vlAposta),
                            num(a.vlPremio), num(casa.comissao(a)), s, Casa.statusDesc(s), num(a.vlPago), a.usuario.id, a.usPag));
                }
                return r.length() == 0 ? "0,Nenhum registro" : r.toString();
            }
            case "Apuracao": {
                Usuario u = soapUsuario(token, p);
                if (!u.gerente()) return "0,Usuário sem permissão";
                List<Usuario> operadores = new ArrayList<Usuario>();
                for (Usuario o : casa.usuarios)
                    if (!o.gerente() && casa.ve(u, o)) operadores.add(o);
                operadores.sort((a, b) -> a.supervisor != b.supervisor ? a.supervisor - b.supervisor : a.id - b.id);
                int filtro = (int) Casa.valor(p.get("statusAtual"));
                for (Usuario o : operadores) {
                    Usuario sup = casa.usuario(o.supervisor);
                    int qtd = 0, jogos = 0;
                    double vl = 0, comUser = 0, comSup = 0, pago = 0;
                    for (Aposta a : casa.doPeriodo('F', o, inicioDia(p.get("dtIni"), DIA), fimDia(p.get("dtFim"), DIA), filtro)) {
                        if (filtro == 0 && casa.status(a) == 2) continue;
                        qtd++;
                        jogos += a.itens.size();
                        vl += a.vlAposta;
                        comUser += casa.comissao(a);
                        comSup += sup == null ? 0 : a.vlAposta * sup.comissao / 100;
                        pago += a.vlPago;
                    }
                    if (qtd > 0)
                        r.append(r.length() == 0 ? "" : ";").append(linha("1", o.supervisor, sup == null ? "-" : sup.login, o.id,
                                o.login, qtd, jogos, num(vl), num(comUser), num(comSup), num(pago)));
                }
                return r.length() == 0 ? "0,Nenhum registro" : r.toString();
            }
            case "PegaResultados":
            case "PegaResutlados": {
                soapUsuario(token, p);
                String time = p.get("TimeNome").trim().toLowerCase(Locale.ROOT);
                LocalDateTime ini = inicioDia(p.get("dtIni"), DIA_BARRA), fim = fimDia(p.get("dtFim"), DIA_BARRA);
                for (Jogo j : casa.jogos)
                    if (!j.vivo && j.comecou(Casa.agora()) && !j.inicio.isBefore(ini) && !j.inicio.isAfter(fim)
                            && (j.casa + " " + j.fora).toLowerCase(Locale.ROOT).contains(time))
                        r.append(r.length() == 0 ? "" : ";").append(linha("1", j.id, j.inicio.format(DD_MM_YY),
                                j.inicio.format(HH_MM), j.casa, j.fora, j.placarC == null ? "" : j.placarC,
                                j.placarF == null ? "" : j.placarF));
                return r.length() == 0 ? "0,Nenhum resultado encontrado" : r.toString();
            }
            case "PegaCampAtivos": {
                casa.sessao(token, null);
                for (Casa.Campeonato c : casa.campeonatos.values()) {
                    boolean temJogo = false;
                    for (Jogo j : casa.jogos)
                        if (j.campeonato == c && !j.vivo) temJogo = true;
                    if (temJogo) r.append(r.length() == 0 ? "" : ";").append(linha("1", c.id, c.nome));
                }
                return r.length() == 0 ? "0,Nenhum campeonato" : r.toString();
            }
            case "PegarJogos2": {
                soapUsuario(token, p);
                int campId = (int) Casa.valor(p.get("campId"));
                boolean fechados = "1".equals(p.get("abertoFechado").trim());
                boolean periodo = !"0".equals(p.get("dataIni").trim());
                r.append("1");
                for (Jogo j : casa.jogos) {
                    if (j.vivo || j.fora.isEmpty() || (campId != 0 && j.campeonato.id != campId)) continue;
                    if (fechados != j.terminou() || (!fechados && j.comecou(Casa.agora()))) continue;
                    if (periodo && (j.inicio.isBefore(inicioDia(p.get("dataIni"), DIA)) || j.inicio.isAfter(fimDia(p.get("dataFim"), DIA))))
                        continue;
                    Map<String, Double> taxas = new LinkedHashMap<String, Double>();
                    for (Odd o : j.odds) taxas.put(Casa.lado(o), o.taxa);
                    r.append(";").append(linha("1", j.id, j.campeonato.id, j.campeonato.nome, j.inicio.format(DD_MM_YY),
                            j.inicio.format(HH_MM), j.casaId, j.casa, j.foraId, j.fora,
                            num(taxas.containsKey("1") ? taxas.get("1") : 0), num(taxas.containsKey("X") ? taxas.get("X") : 0),
                            num(taxas.containsKey("2") ? taxas.get("2") : 0), 0, 0, 0, 0, 0, 0, 0, 0, 0, "-", "-", 0, 0, 0, 0, 0,
                            j.placarC == null ? "-" : j.placarC, j.placarF == null ? "-" : j.placarF));
                }
                return r.toString();
            }
            case "SolicitarSaldo": {
                Usuario u = soapUsuario(token, p);
                double v = Casa.valor(p.get("Dados"));
                if (v <= 0) return "0,Valor inválido";
                u.saldo = Casa.arredonda(u.saldo + v);
                return linha("1", "Crédito de " + num(v) + " aprovado. Saldo atual: " + num(u.saldo));
            }
            case "SolicCancel": {
                Usuario u = soapUsuario(token, p);
                casa.cancelar(casa.aposta(p.get("codBilhete"), 'F'), u);
                return linha("1", "cancelado", Casa.agora().format(Casa.DATA_HORA));
            }
            case "PagarBilhete": {
                Usuario u = soapUsuario(token, p);
                Aposta a = casa.aposta(p.get("codBilhete"), 'F');
                casa.pagar(a, u, Casa.valor(p.get("txtPagar")));
                return linha("1", "Pagamento registrado. Total pago: " + num(a.vlPago));
            }
            case "PegaBilhete": {
                Usuario u = soapUsuario(token, p);
                Aposta a = visivel(u, p.get("codBilhete"), 'F');
                int s = casa.status(a);
                if (s == 2 || s == 6 || s < 0) return linha("0", "Bilhete não pode ser reimpresso");
                int impresso = a.impresso;
                casa.imprimir(a);
                r.append(linha("1", a.dtCad.format(Casa.DATA_HORA), a.cliente, a.usuario.login, a.itens.size(), num(a.vlAposta),
                        num(a.vlPremio), a.codigo, num(a.taxa), impresso, 0, 0, 0, 0, a.dataReimp, 0));
                for (Item it : a.itens)
                    r.append(";").append(linha("1", it.odd.jogo.nomes(), it.odd.descricao, num(it.taxa),
                            it.odd.jogo.inicio.format(Casa.DATA_HORA), 0, 0, 0, casa.esportes.get(it.odd.jogo.campeonato.esporte)));
                return r.toString();
            }
            case "SalvarCentena": {
                Usuario u = soapUsuario(token, p);
                int numero = (int) Casa.valor(p.get("Dados"));
                if (numero < 1 || numero > 999) return "0,Número inválido";
                casa.debitar(u, casa.cfg("Vl_Centena"));
                Aposta a = new Aposta();
                a.tipo = 'C';
                a.usuario = u;
                a.numero = numero;
                a.vlAposta = casa.cfg("Vl_Centena");
                a.vlPremio = casa.cfg("Premio_Centena");
                a.dtCad = Casa.agora();
                a.cliente = "";
                casa.gravar(a);
                return linha("1", a.codigo);
            }
            case "ImprimirCentena": {
                Usuario u = soapUsuario(token, p);
                Aposta a = casa.aposta(p.get("Cod"), 'C');
                if (a == null || a.usuario != u) return "0,Aposta não encontrada";
                LocalDate concurso = a.dtCad.toLocalDate().plusDays(1);
                return linha("1", 0, a.codigo, String.format("%03d", a.numero), num(a.vlAposta), a.dtCad.format(Casa.DATA_HORA),
                        concurso.format(DD_MM_YY), concurso.getDayOfYear(), casa.config.get("Rodape_Centena").getAsString());
            }
            default:
                throw new Recusa(404, "Método desconhecido: " + nome);
        }
    }
}
