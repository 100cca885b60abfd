/*
 * Stand-in house server (stubs/server): the house's data and rules. Loaded from casa.json beside
 * this file; every answer of ServidorCasa is computed here from that data and from what the app
 * sent (users and sessions, games and odds, bets and their results, cash, lottery, pools).
 */
package servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Casa {

    public static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    public static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("dd/MM/yy HH:mm");

    /** A rule the house refuses, with the message the app shows. */
    public static class Recusa extends RuntimeException {
        public final int status;

        public Recusa(int status, String mensagem) {
            super(mensagem);
            this.status = status;
        }

        public Recusa(String mensagem) {
            this(400, mensagem);
        }
    }

    public static class Usuario {
        public int id, nivel, supervisor, vivo, vivoSuperv;
        public String login, senha;
        public double saldo, comissao;

        public boolean gerente() {
            return nivel == 1 || nivel == 5 || nivel == 10;
        }
    }

    public static class Campeonato {
        public int id, esporte;
        public String nome;
    }

    public static class Odd {
        public int id, cat, escopo, timeId;
        public String keyTag, descricao;
        public double taxa;
        public Jogo jogo;
        public int participante;
    }

    public static class Jogo {
        public int id, casaId, foraId, vencedor;
        public String casa, fora = "";
        public Campeonato campeonato;
        public LocalDateTime inicio;
        public Integer placarC, placarF;
        public boolean vivo;
        public List<Odd> odds = new ArrayList<Odd>();

        public boolean terminou() {
            return !vivo && (placarC != null || vencedor != 0);
        }

        public boolean comecou(LocalDateTime agora) {
            return !inicio.isAfter(agora);
        }

        public String nomes() {
            return fora.isEmpty() ? casa : casa + " x " + fora;
        }
    }

    public static class Item {
        public Odd odd;
        public double taxa;
    }

    public static class Palpite {
        public int det, placarC = -1, placarF = -1;
        public String resultado = "";
    }

    public static class Aposta {
        public int id, statusGravado, impresso, usPag;
        public char tipo;
        public String codigo, cliente, dataReimp = "";
        public Usuario usuario;
        public LocalDateTime dtCad;
        public double vlAposta, taxa, vlPremio, vlPago;
        public List<Item> itens = new ArrayList<Item>();
        // loteria
        public Loteria loteria;
        public Sorteio sorteio;
        public List<Integer> dezenas = new ArrayList<Integer>();
        // bolão
        public Bolao bolao;
        public Map<Integer, Palpite> palpites = new LinkedHashMap<Integer, Palpite>();
        // centena
        public int numero;
    }

    public static class Sorteio {
        public int id, numero;
        public LocalDateTime data;
    }

    public static class OddLoteria {
        public int id, qtd;
        public double taxa;
    }

    public static class Loteria {
        public int id, qtdDezenas;
        public String descricao;
        public double vlMin, vlMax, vlMaxPremio;
        public List<Sorteio> sorteios = new ArrayList<Sorteio>();
        public List<OddLoteria> odds = new ArrayList<OddLoteria>();
    }

    public static class EventoBolao {
        public int det;
        public Jogo jogo;
    }

    public static class Bolao {
        public int id, tipo;
        public String descricao;
        public double vlAposta, vlPremio;
        public LocalDateTime fim;
        public List<EventoBolao> eventos = new ArrayList<EventoBolao>();
    }

    public final Map<String, JsonObject> servidores = new LinkedHashMap<String, JsonObject>();
    public JsonObject config, versao;
    public final List<Usuario> usuarios = new ArrayList<Usuario>();
    public final Map<String, Integer> sessoes = new LinkedHashMap<String, Integer>();
    public final Map<Integer, String> esportes = new LinkedHashMap<Integer, String>();
    public final Map<Integer, Campeonato> campeonatos = new LinkedHashMap<Integer, Campeonato>();
    public final List<Jogo> jogos = new ArrayList<Jogo>();
    public final Map<Integer, Odd> odds = new LinkedHashMap<Integer, Odd>();
    public final List<Aposta> apostas = new ArrayList<Aposta>();
    public final List<Loteria> loterias = new ArrayList<Loteria>();
    public final List<Bolao> boloes = new ArrayList<Bolao>();
    public final List<Aposta> preBilhetesBolao = new ArrayList<Aposta>();
    private int proximaAposta = 1000;

    public Casa(Path arquivo) throws IOException {
        JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(arquivo), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("servidores").entrySet())
            servidores.put(e.getKey(), e.getValue().getAsJsonObject());
        config = d.getAsJsonObject("config");
        versao = d.getAsJsonObject("versao");
        for (JsonElement e : d.getAsJsonArray("usuarios")) {
            JsonObject o = e.getAsJsonObject();
            Usuario u = new Usuario();
            u.id = o.get("id").getAsInt();
            u.login = o.get("login").getAsString();
            u.senha = o.get("senha").getAsString();
            u.nivel = o.get("nivel").getAsInt();
            u.supervisor = o.get("supervisor").getAsInt();
            u.vivo = o.get("vivo").getAsInt();
            u.vivoSuperv = o.get("vivo_superv").getAsInt();
            u.saldo = o.get("saldo").getAsDouble();
            u.comissao = o.get("comissao").getAsDouble();
            usuarios.add(u);
        }
        for (JsonElement e : d.getAsJsonArray("esportes"))
            esportes.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("nome").getAsString());
        for (JsonElement e : d.getAsJsonArray("campeonatos")) {
            JsonObject o = e.getAsJsonObject();
            Campeonato c = new Campeonato();
            c.id = o.get("id").getAsInt();
            c.nome = o.get("nome").getAsString();
            c.esporte = o.get("esporte").getAsInt();
            campeonatos.put(c.id, c);
        }
        for (JsonElement e : d.getAsJsonArray("jogos"))
            lerJogo(e.getAsJsonObject(), false);
        for (JsonElement e : d.getAsJsonArray("ao_vivo"))
            lerJogo(e.getAsJsonObject(), true);
        for (JsonElement e : d.getAsJsonArray("individuais")) {
            JsonObject o = e.getAsJsonObject();
            Jogo j = new Jogo();
            j.id = o.get("id").getAsInt();
            j.campeonato = campeonatos.get(o.get("campeonato").getAsInt());
            j.inicio = data(o);
            for (JsonElement p : o.getAsJsonArray("participantes")) {
                JsonObject po = p.getAsJsonObject();
                Odd odd = new Odd();
                odd.id = po.get("odd").getAsInt();
                odd.participante = po.get("id").getAsInt();
                odd.keyTag = "99101," + odd.participante + ",,";
                odd.descricao = po.get("nome").getAsString();
                odd.taxa = po.get("taxa").getAsDouble();
                odd.timeId = po.get("time_id").getAsInt();
                odd.jogo = j;
                j.odds.add(odd);
                odds.put(odd.id, odd);
            }
            j.casa = j.odds.get(0).descricao;
            jogos.add(j);
        }
        for (JsonElement e : d.getAsJsonArray("apostas")) {
            JsonObject o = e.getAsJsonObject();
            Aposta a = new Aposta();
            a.tipo = 'F';
            a.codigo = o.get("codigo").getAsString();
            a.usuario = usuario(o.get("usuario").getAsInt());
            a.cliente = o.get("cliente").getAsString();
            a.dtCad = data(o);
            a.vlAposta = o.get("vl_aposta").getAsDouble();
            for (JsonElement id : o.getAsJsonArray("odds")) {
                Item it = new Item();
                it.odd = odds.get(id.getAsInt());
                it.taxa = it.odd.taxa;
                a.itens.add(it);
            }
            calcularPremio(a);
            a.statusGravado = o.has("pre_bilhete") ? -2 : 0;
            gravar(a);
        }
        for (JsonElement e : d.getAsJsonArray("loterias")) {
            JsonObject o = e.getAsJsonObject();
            Loteria l = new Loteria();
            l.id = o.get("id").getAsInt();
            l.descricao = o.get("descricao").getAsString();
            l.qtdDezenas = o.get("qtd_dezenas").getAsInt();
            l.vlMin = o.get("vl_min").getAsDouble();
            l.vlMax = o.get("vl_max").getAsDouble();
            l.vlMaxPremio = o.get("vl_max_premio").getAsDouble();
            for (JsonElement s : o.getAsJsonArray("sorteios")) {
                Sorteio so = new Sorteio();
                so.id = s.getAsJsonObject().get("id").getAsInt();
                so.numero = s.getAsJsonObject().get("numero").getAsInt();
                so.data = data(s.getAsJsonObject());
                l.sorteios.add(so);
            }
            for (JsonElement s : o.getAsJsonArray("odds")) {
                OddLoteria ol = new OddLoteria();
                ol.id = s.getAsJsonObject().get("id").getAsInt();
                ol.qtd = s.getAsJsonObject().get("qtd").getAsInt();
                ol.taxa = s.getAsJsonObject().get("taxa").getAsDouble();
                l.odds.add(ol);
            }
            loterias.add(l);
        }
        for (JsonElement e : d.getAsJsonArray("boloes")) {
            JsonObject o = e.getAsJsonObject();
            Bolao b = new Bolao();
            b.id = o.get("id").getAsInt();
            b.descricao = o.get("descricao").getAsString();
            b.vlAposta = o.get("vl_aposta").getAsDouble();
            b.tipo = o.get("tipo").getAsInt();
            b.vlPremio = o.get("vl_premio").getAsDouble();
            b.fim = data(o);
            for (JsonElement ev : o.getAsJsonArray("eventos")) {
                EventoBolao eb = new EventoBolao();
                eb.det = ev.getAsJsonObject().get("det").getAsInt();
                eb.jogo = jogo(ev.getAsJsonObject().get("jogo").getAsInt());
                b.eventos.add(eb);
            }
            boloes.add(b);
        }
        for (JsonElement e : d.getAsJsonArray("pre_bilhetes_bolao")) {
            JsonObject o = e.getAsJsonObject();
            Aposta a = new Aposta();
            a.tipo = 'B';
            a.codigo = o.get("codigo").getAsString();
            a.bolao = bolao(o.get("bolao").getAsInt());
            a.cliente = o.get("cliente").getAsString();
            a.statusGravado = -2;
            for (JsonElement p : o.getAsJsonArray("palpites")) {
                Palpite pa = new Palpite();
                pa.det = p.getAsJsonObject().get("det").getAsInt();
                pa.resultado = p.getAsJsonObject().get("resultado").getAsString();
                a.palpites.put(pa.det, pa);
            }
            preBilhetesBolao.add(a);
        }
    }

    private void lerJogo(JsonObject o, boolean vivo) {
        Jogo j = new Jogo();
        j.id = o.get("id").getAsInt();
        j.campeonato = campeonatos.get(o.get("campeonato").getAsInt());
        j.vivo = vivo;
        j.inicio = vivo ? agora().minusMinutes(o.get("minutos").getAsInt()) : data(o);
        j.casaId = o.getAsJsonArray("casa").get(0).getAsInt();
        j.casa = o.getAsJsonArray("casa").get(1).getAsString();
        j.foraId = o.getAsJsonArray("fora").get(0).getAsInt();
        j.fora = o.getAsJsonArray("fora").get(1).getAsString();
        if (o.has("placar")) {
            j.placarC = o.getAsJsonArray("placar").get(0).getAsInt();
            j.placarF = o.getAsJsonArray("placar").get(1).getAsInt();
        }
        for (JsonElement e : o.getAsJsonArray("odds")) {
            JsonObject oo = e.getAsJsonObject();
            Odd odd = new Odd();
            odd.id = oo.get("id").getAsInt();
            odd.keyTag = oo.get("key_tag").getAsString();
            odd.descricao = oo.get("descricao").getAsString();
            odd.taxa = oo.get("taxa").getAsDouble();
            odd.cat = oo.has("cat") ? oo.get("cat").getAsInt() : 1;
            odd.escopo = oo.has("escopo") ? oo.get("escopo").getAsInt() : 1;
            odd.jogo = j;
            j.odds.add(odd);
            odds.put(odd.id, odd);
        }
        jogos.add(j);
    }

    private static LocalDateTime data(JsonObject o) {
        return LocalDate.now().plusDays(o.get("dia").getAsInt()).atTime(LocalTime.parse(o.get("hora").getAsString()));
    }

    public static LocalDateTime agora() {
        return LocalDateTime.now();
    }

    public static double arredonda(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Amounts as the user typed them: "10,50" or "10.50". */
    public static double valor(String texto) {
        try {
            return Double.parseDouble(texto.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }

    public double cfg(String campo) {
        return config.get(campo).getAsDouble();
    }

    // ---- users and sessions

    public Usuario usuario(int id) {
        for (Usuario u : usuarios)
            if (u.id == id) return u;
        return null;
    }

    public Usuario login(String login, String senha) {
        for (Usuario u : usuarios)
            if (u.login.equalsIgnoreCase(login.trim()) && u.senha.equals(senha.trim())) return u;
        return null;
    }

    public String abrirSessao(Usuario u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessoes.put(token, u.id);
        return token;
    }

    /** The user of a live session whose id matches the one the app sent. */
    public Usuario sessao(String token, String id) {
        Integer usId = token == null ? null : sessoes.get(token);
        if (usId == null || (id != null && !id.trim().equals(String.valueOf(usId))))
            throw new Recusa(401, "Sessão expirada");
        return usuario(usId);
    }

    /** Operators whose work the user sees: himself, or those under him for level 1, 5 and 10. */
    public boolean ve(Usuario quem, Usuario alvo) {
        if (alvo == null) return false;
        if (quem.id == alvo.id || quem.nivel == 1 || quem.nivel == 10) return true;
        return quem.nivel == 5 && alvo.supervisor == quem.id;
    }

    // ---- games

    public Jogo jogo(int id) {
        for (Jogo j : jogos)
            if (j.id == id) return j;
        return null;
    }

    public List<Jogo> abertos(int esporte, boolean vivo) {
        List<Jogo> r = new ArrayList<Jogo>();
        for (Jogo j : jogos)
            if (j.vivo == vivo && (vivo || !j.comecou(agora())) && !j.terminou()
                    && (esporte == 0 || j.campeonato.esporte == esporte)) r.add(j);
        return r;
    }

    /** 1, X or 2 of a home/draw/away odd (key "M,1,,"), else "". */
    public static String lado(Odd o) {
        String[] k = o.keyTag.split(",", -1);
        return k.length > 1 && k[0].matches("\\d+0101") && !k[0].equals("99101") && k[1].matches("1|X|2") ? k[1] : "";
    }

    /** Whether an odd won, or null while its game is not over. */
    public static Boolean ganhou(Odd o) {
        Jogo j = o.jogo;
        if (!j.terminou()) return null;
        String[] k = o.keyTag.split(",", -1);
        if (k[0].equals("99101")) return j.vencedor == o.participante;
        int c = j.placarC, f = j.placarF;
        if (k[0].equals("GOLS")) {
            double linha = Double.parseDouble(k[2]);
            return k[1].equals("+") ? c + f > linha : c + f < linha;
        }
        if (k[0].equals("AMBAS")) return (c > 0 && f > 0) == k[1].equals("S");
        String res = c > f ? "1" : c == f ? "X" : "2";
        return res.equals(k[1]);
    }

    // ---- bets

    public void gravar(Aposta a) {
        a.id = ++proximaAposta;
        if (a.codigo == null) a.codigo = a.tipo + String.valueOf(a.id);
        apostas.add(a);
    }

    public Aposta aposta(String codigo, char tipo) {
        for (Aposta a : apostas)
            if (a.tipo == tipo && a.codigo.equalsIgnoreCase(codigo.trim())) return a;
        return null;
    }

    /** Rate = product of the rates, prize = stake x rate, capped as the house config says. */
    public void calcularPremio(Aposta a) {
        double taxa = 1;
        for (Item it : a.itens) taxa *= it.taxa;
        a.taxa = arredonda(taxa);
        a.vlPremio = arredonda(a.vlAposta * a.taxa);
        if (cfg("Acao_Prem_Max") == 1) {
            a.vlPremio = Math.min(a.vlPremio, cfg("Vl_Max_Premio_Fut"));
            if (cfg("Multiplic_Max_Premio") > 0)
                a.vlPremio = Math.min(a.vlPremio, arredonda(a.vlAposta * cfg("Multiplic_Max_Premio")));
        }
    }

    /** Checks a football slip for the user and debits the stake. */
    public void validarFutebol(Aposta a, Usuario u) {
        if (a.itens.isEmpty()) throw new Recusa("Nenhum jogo na aposta.");
        if (a.itens.size() < cfg("N_Min_Jogos") || a.itens.size() > cfg("N_Max_Jogos"))
            throw new Recusa("Quantidade de jogos fora do limite.");
        List<Jogo> vistos = new ArrayList<Jogo>();
        for (Item it : a.itens) {
            Jogo j = it.odd.jogo;
            if (vistos.contains(j)) throw new Recusa("Mais de uma cotação para o jogo " + j.nomes() + ".");
            vistos.add(j);
            if (j.terminou() || (!j.vivo && j.comecou(agora())))
                throw new Recusa("O jogo " + j.nomes() + " já começou.");
        }
        if (a.vlAposta < cfg("Vl_Min_Apost_Fut") || a.vlAposta > cfg("Vl_Max_Apost_Fut"))
            throw new Recusa("Valor de aposta fora do limite.");
        debitar(u, a.vlAposta);
        a.usuario = u;
        a.dtCad = agora();
        a.statusGravado = 0;
    }

    public void debitar(Usuario u, double valor) {
        if (valor > u.saldo + 0.001) throw new Recusa("Saldo insuficiente.");
        u.saldo = arredonda(u.saldo - valor);
    }

    /** -2 pre-ticket, 0 open, 2 cancelled, 4 won (to pay), 5 paid, 6 lost. */
    public int status(Aposta a) {
        if (a.statusGravado != 0) return a.statusGravado;
        if (a.tipo == 'F') {
            boolean todos = true;
            for (Item it : a.itens) {
                Boolean g = ganhou(it.odd);
                if (g == null) todos = false;
                else if (!g) return 6;
            }
            if (!todos) return 0;
        } else if (a.tipo == 'B') {
            for (EventoBolao ev : a.bolao.eventos)
                if (!ev.jogo.terminou()) return 0;
            if (acertos(a) < a.bolao.eventos.size()) return 6;
        } else {
            return 0;
        }
        return a.vlPago >= a.vlPremio ? 5 : 4;
    }

    public static String statusDesc(int status) {
        switch (status) {
            case -2: return "Pré-bilhete";
            case 2: return "Cancelado";
            case 4: return "Premiado";
            case 5: return "Pago";
            case 6: return "Perdeu";
            default: return "Aberto";
        }
    }

    public static String itemDesc(Boolean ganhou) {
        return ganhou == null ? "Aberto" : ganhou ? "Ganhou" : "Perdeu";
    }

    /** The cash screens' filter: 0 all, 1 open, 2 settled, 3 cancelled, 4 partly settled, 5 won, 6 paid, 7 lost. */
    public boolean filtro(Aposta a, int filtro) {
        int s = status(a);
        switch (filtro) {
            case 0: return s != -2;
            case 1: return s == 0;
            case 2: return s == 4 || s == 5 || s == 6;
            case 3: return s == 2;
            case 4:
                if (s != 0) return false;
                for (Item it : a.itens)
                    if (it.odd.jogo.terminou()) return true;
                return false;
            case 5: return s == 4;
            case 6: return s == 5;
            case 7: return s == 6;
            default: return false;
        }
    }

    public List<Aposta> doPeriodo(char tipo, Usuario u, LocalDateTime ini, LocalDateTime fim, int filtro) {
        List<Aposta> r = new ArrayList<Aposta>();
        for (Aposta a : apostas)
            if (a.tipo == tipo && a.usuario == u && !a.dtCad.isBefore(ini) && !a.dtCad.isAfter(fim) && filtro(a, filtro))
                r.add(a);
        return r;
    }

    /** Cancels an open bet of the user within the time the config allows, and refunds it. */
    public void cancelar(Aposta a, Usuario u) {
        if (a == null || a.usuario != u) throw new Recusa("Bilhete não encontrado.");
        if (status(a) != 0) throw new Recusa("Somente bilhetes em aberto podem ser cancelados.");
        if (cfg("Permite_Solic_Cancel") != 1) throw new Recusa("Cancelamento não permitido.");
        if (agora().isAfter(a.dtCad.plusMinutes((long) cfg("Temp_Limite_Cancel_Fut"))))
            throw new Recusa("O prazo para cancelamento terminou.");
        for (Item it : a.itens)
            if (!it.odd.jogo.vivo && it.odd.jogo.comecou(agora())) throw new Recusa("Um dos jogos já começou.");
        a.statusGravado = 2;
        u.saldo = arredonda(u.saldo + a.vlAposta);
    }

    /** Pays part or all of the rest of a won prize. */
    public void pagar(Aposta a, Usuario u, double valor) {
        if (a == null || !ve(u, a.usuario)) throw new Recusa("Bilhete não encontrado.");
        if (status(a) != 4) throw new Recusa("Bilhete sem prêmio a pagar.");
        if (valor <= 0 || valor > arredonda(a.vlPremio - a.vlPago) + 0.001) throw new Recusa("Valor maior que o restante do prêmio.");
        a.vlPago = arredonda(a.vlPago + valor);
        a.usPag = u.id;
    }

    /** Counts one more print; refuses a reprint once a game started when the config blocks it. */
    public void imprimir(Aposta a) {
        if (a.impresso > 0 && cfg("Bloq_Reimp_Apos_Ini") == 1)
            for (Item it : a.itens)
                if (it.odd.jogo.comecou(agora())) throw new Recusa("Reimpressão bloqueada: um jogo já começou.");
        a.dataReimp = agora().format(DATA_HORA);
        a.impresso++;
    }

    public double comissao(Aposta a) {
        return arredonda(a.vlAposta * a.usuario.comissao / 100);
    }

    // ---- lottery

    public Loteria loteriaDoSorteio(int sortId) {
        for (Loteria l : loterias)
            for (Sorteio s : l.sorteios)
                if (s.id == sortId) return l;
        return null;
    }

    public Aposta apostarLoteria(Usuario u, String cliente, double valor, int sortId, String itens) {
        Loteria l = loteriaDoSorteio(sortId);
        if (l == null) throw new Recusa("Sorteio não encontrado.");
        Sorteio s = null;
        for (Sorteio so : l.sorteios)
            if (so.id == sortId) s = so;
        if (!s.data.isAfter(agora())) throw new Recusa("Este sorteio já foi encerrado.");
        String[] partes = itens.split(",");
        OddLoteria odd = null;
        for (OddLoteria o : l.odds)
            if (String.valueOf(o.id).equals(partes[0].trim())) odd = o;
        if (odd == null) throw new Recusa("Cotação não encontrada.");
        if (partes.length - 1 != odd.qtd) throw new Recusa("Escolha " + odd.qtd + " dezenas.");
        Aposta a = new Aposta();
        for (int i = 1; i < partes.length; i++) {
            int n = (int) valor(partes[i]);
            if (n < 1 || n > l.qtdDezenas || a.dezenas.contains(n)) throw new Recusa("Dezena inválida: " + partes[i]);
            a.dezenas.add(n);
        }
        if (valor <= 0 || (l.vlMin > 0 && valor < l.vlMin) || (l.vlMax > 0 && valor > l.vlMax))
            throw new Recusa("Valor de aposta fora do limite.");
        debitar(u, valor);
        a.tipo = 'L';
        a.loteria = l;
        a.sorteio = s;
        a.usuario = u;
        a.cliente = cliente;
        a.vlAposta = valor;
        a.dtCad = agora();
        a.vlPremio = arredonda(valor * odd.taxa);
        if (l.vlMaxPremio > 0) a.vlPremio = Math.min(a.vlPremio, l.vlMaxPremio);
        gravar(a);
        return a;
    }

    // ---- pools

    public Bolao bolao(int id) {
        for (Bolao b : boloes)
            if (b.id == id) return b;
        return null;
    }

    public double premioEstimado(Bolao b) {
        double total = b.vlPremio;
        for (Aposta a : apostas)
            if (a.tipo == 'B' && a.bolao == b && a.statusGravado == 0) total += a.vlAposta;
        return arredonda(total);
    }

    public boolean acertou(Bolao b, EventoBolao ev, Palpite p) {
        Jogo j = ev.jogo;
        if (!j.terminou() || p == null) return false;
        if (b.tipo == 1) return p.placarC == j.placarC && p.placarF == j.placarF;
        return p.resultado.equals(j.placarC > j.placarF ? "1" : j.placarC.equals(j.placarF) ? "X" : "2");
    }

    public int acertos(Aposta a) {
        int n = 0;
        for (EventoBolao ev : a.bolao.eventos)
            if (acertou(a.bolao, ev, a.palpites.get(ev.det))) n++;
        return n;
    }

    /** One valid pick for every event of an open pool, then the stake is debited and joins the pot. */
    public void apostarBolao(Aposta a, Usuario u) {
        if (a.bolao == null || !a.bolao.fim.isAfter(agora())) throw new Recusa("Bolão encerrado.");
        for (EventoBolao ev : a.bolao.eventos) {
            Palpite p = a.palpites.get(ev.det);
            boolean ok = p != null && (a.bolao.tipo == 1 ? p.placarC >= 0 && p.placarF >= 0 : p.resultado.matches("1|X|2"));
            if (!ok) throw new Recusa("Palpite inválido para " + ev.jogo.nomes() + ".");
        }
        if (a.palpites.size() != a.bolao.eventos.size()) throw new Recusa("Palpites não conferem com o bolão.");
        debitar(u, a.bolao.vlAposta);
        a.tipo = 'B';
        a.usuario = u;
        a.vlAposta = a.bolao.vlAposta;
        a.vlPremio = a.bolao.vlPremio;
        a.dtCad = agora();
        a.statusGravado = 0;
    }
}
