/*
 * Keeps per-account coin balances, stored in cents by a MoneyLedger file under the world folder,
 * and offers them through chat commands and chest menus. start must run first: until the ledger
 * exists, run rejects every task, and menu and crates show an unavailable notice. Players are
 * identified by a verified NetworkAuth account id, and id() also initializes that account's
 * wallet. Each command body goes through run, which shows IllegalArgumentException messages to the
 * user and replaces every other failure with a generic persistence message. Credits and key grants
 * made from the console take a receipt string, and a false ledger result is reported as an
 * already-processed receipt.
 */
package br.com.lorrotra.network;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

final class NativeEconomy {
    /**
     * rates holds each payer's account id and the time in milliseconds of their last pay attempt,
     * kept only in memory.
     */
    private final SkyFeatures f; private MoneyLedger ledger; private final Map<String,Long> rates = new HashMap<>();
    NativeEconomy(SkyFeatures owner){f=owner;}
    /**
     * Opens the ledger file, then initializes a wallet for each stored player record that has an
     * accountId and skips records without one.
     */
    void start() throws Exception { ledger = new MoneyLedger(f.server.getWorldPath(LevelResource.ROOT).resolve("taltevan/money.json")); for(var row:f.state.data.getAsJsonObject("players").entrySet()){var p=row.getValue().getAsJsonObject(); if(p.has("accountId")) ledger.initialize(p.get("accountId").getAsString());} }
    /**
     * Converts cents to a pt-BR string, so 123456 becomes "1.234,56 coins".
     */
    static String money(long c){return String.format(java.util.Locale.forLanguageTag("pt-BR"),"%,.2f coins",c/100.0);}
    /**
     * An unverified player or a blank id raises IllegalArgumentException, whose text run shows to
     * the user; a wallet initialization failure is wrapped as IllegalStateException, so the user
     * sees only the generic message.
     */
    String id(ServerPlayer p){String v=NetworkAuth.userId(p); if(!NetworkAuth.verified(p)||v==null||v.isBlank()) throw new IllegalArgumentException("Autenticação necessária"); try{if(ledger!=null) ledger.initialize(v);}catch(Exception e){throw new IllegalStateException("Não foi possível inicializar a carteira",e);} return v;}
    /**
     * Runs id() at login only to create the wallet early; any failure becomes a chat notice
     * instead of an exception.
     */
    void join(ServerPlayer p){try{id(p);}catch(Exception e){f.send(p,"Saldo temporariamente indisponível; procure a equipe.");}} MoneyLedger ledger(){return ledger;}
    private boolean player(CommandSourceStack s){return s.isPlayer()&&NetworkAuth.verified(s.getPlayer());}
    /**
     * Returns the task's result on success and 0 on any failure.
     */
    private int run(CommandSourceStack s,Task t){try{if(ledger==null) throw new IllegalStateException("Economia carregando"); return t.run();}catch(Exception e){s.sendFailure(Component.literal(e instanceof IllegalArgumentException?e.getMessage():"Não foi possível persistir a operação. Nenhum prêmio foi repetido."));return 0;}}
    void register(RegisterCommandsEvent e){var d=e.getDispatcher();
        d.register(Commands.literal("money").requires(s->player(s)||(s.getEntity()==null&&s.hasPermission(4))).executes(c->run(c.getSource(),()->{menu(c.getSource().getPlayerOrException());return 1;}))
            .then(Commands.literal("top").executes(c->run(c.getSource(),()->{top(c.getSource().getPlayerOrException());return 1;}))));d.register(Commands.literal("baltop").requires(this::player).executes(c->run(c.getSource(),()->{top(c.getSource().getPlayerOrException());return 1;})));
        // give, take and set are registered under all four roots. For set, delta is the target
        // minus the current balance: with a balance of 5000 cents and "30" typed, v is 3000 and
        // delta is -2000. A zero delta writes nothing. Each adjustment gets a fresh random UUID
        // receipt, and the actor is recorded as the sender's account id or "console".
        for(String root:List.of("money","eco","economy","iconomy")){var r=Commands.literal(root);for(String op:List.of("give","take","set"))r.then(Commands.literal(op).requires(s->s.getEntity()==null&&s.hasPermission(4)||s.isPlayer()&&KitCatalog.manager(f,s.getPlayer())).then(Commands.argument("jogador",EntityArgument.player()).then(Commands.argument("valor",StringArgumentType.word()).executes(c->run(c.getSource(),()->{var target=EntityArgument.getPlayer(c,"jogador");String id=id(target);long v=amount(StringArgumentType.getString(c,"valor"));if(v<0)throw new IllegalArgumentException("O valor não pode ser negativo.");long delta=op.equals("set")?Math.subtractExact(v,ledger.balance(id)):op.equals("take")?-v:v;if(delta!=0)ledger.adjust(UUID.randomUUID().toString(),id,delta,c.getSource().isPlayer()?id(c.getSource().getPlayer()):"console");c.getSource().sendSuccess(()->Component.literal(target.getGameProfile().getName()+": "+money(ledger.balance(id)))
            ,true);return 1;})))));d.register(r);}
        d.register(Commands.literal("balance").requires(this::player).executes(c->run(c.getSource(),()->{menu(c.getSource().getPlayerOrException());return 1;})));
        // The one-second throttle is per payer, and the timestamp is stored before the transfer
        // runs, so a transfer that fails still uses up the second. Both players are notified only
        // when transfer returns true.
        d.register(Commands.literal("pay").requires(this::player).then(Commands.argument("jogador",EntityArgument.player()).then(Commands.argument("valor",StringArgumentType.word()).executes(c->run(c.getSource(),()->{var p=c.getSource().getPlayerOrException();var t=EntityArgument.getPlayer(c,"jogador");String a=id(p),b=id(t);long v=amount(StringArgumentType.getString(c,"valor"));long n=System.currentTimeMillis();if(n-rates.getOrDefault(a,0L)<1000)throw new IllegalArgumentException("Aguarde um segundo.");rates.put(a,n);if(ledger.transfer(UUID.randomUUID().toString(),a,b,v,a)){f.send(p,"Enviado: "+money(v)+" para "+t.getGameProfile().getName()+".");f.send(t,"Recebido: "+money(v)+" de "+p.getGameProfile().getName()+".");}return 1;})))));
        // The receipt comes from the caller. The amount is already in cents and is bounded to 1
        // through 1,000,000,000,000 by the argument type, not by amount().
        d.register(Commands.literal("iceconomy").requires(s->s.getEntity()==null&&s.hasPermission(4)).then(Commands.literal("credit").then(Commands.argument("jogador",EntityArgument.player()).then(Commands.argument("centavos",LongArgumentType.longArg(1,1_000_000_000_000L)).then(Commands.argument("recibo",StringArgumentType.word()).executes(c->run(c.getSource(),()->{boolean ok=ledger.adjust(StringArgumentType.getString(c,"recibo"),id(EntityArgument.getPlayer(c,"jogador")),LongArgumentType.getLong(c,"centavos"),"console");c.getSource().sendSuccess(()->Component.literal(ok?"Crédito registrado.":"Recibo já processado."),true);return ok?1:0;})))))));
        d.register(Commands.literal("crates").requires(this::player).executes(c->run(c.getSource(),()->{crates(c.getSource().getPlayerOrException());return 1;})));
        // Grants 1 to 100 crate keys under a caller-supplied receipt.
        d.register(Commands.literal("icchave").requires(s->s.getEntity()==null&&s.hasPermission(4)).then(Commands.argument("jogador",EntityArgument.player()).then(Commands.argument("quantidade",IntegerArgumentType.integer(1,100)).then(Commands.argument("recibo",StringArgumentType.word()).executes(c->run(c.getSource(),()->{boolean ok=ledger.grantKey(StringArgumentType.getString(c,"recibo"),id(EntityArgument.getPlayer(c,"jogador")),IntegerArgumentType.getInteger(c,"quantidade"),"console");c.getSource().sendSuccess(()->Component.literal(ok?"Chaves registradas.":"Recibo já processado."),true);return ok?1:0;}))))));}
    /**
     * Accepts up to 12 integer digits with an optional one or two decimal digits after a dot or
     * comma. For example, "12,5" becomes 12.5 and then 1250 cents. Zero passes. Any value above
     * 1e12 cents, which is ten billion coins, is rejected even though the pattern allows up to
     * 999999999999.99.
     */
    static long amount(String s){if(!s.matches("[0-9]{1,12}([.,][0-9]{1,2})?"))throw new IllegalArgumentException("Use um valor positivo, com até duas casas decimais.");long c=new java.math.BigDecimal(s.replace(',','.')).movePointRight(2).longValueExact();if(c>1_000_000_000_000L)throw new IllegalArgumentException("Valor acima do limite.");return c;}
    void menu(ServerPlayer p){if(ledger==null){f.send(p,"Economia indisponível.");return;}
        // The gold ingot entry shows the balance and does nothing when clicked; the other three
        // open the ranking, the recipient list, or the main menu.
        NativeMenu.open(p,"Economia",List.of(NativeMenu.entry(net.minecraft.world.item.Items.GOLD_INGOT,money(ledger.balance(id(p))),"Moeda de jogo do ATM10 Sky\nInfinity Cash é uma carteira separada",null),
            NativeMenu.entry(net.minecraft.world.item.Items.GOLDEN_HELMET,"Money Top","Maiores saldos deste servidor",()->top(p)),NativeMenu.entry(net.minecraft.world.item.Items.EMERALD,"Transferir Money","Selecione o destinatário",()->recipients(p)),NativeMenu.entry(net.minecraft.world.item.Items.ARROW,"Voltar","Menu principal",()->f.open(p,"menu"))));}
    /**
     * Lists every other verified online player. Clicking one puts "/pay <name> " into the chat box
     * so the sender can type the amount.
     */
    private void recipients(ServerPlayer p){List<NativeMenu.Entry>e=new ArrayList<>();for(ServerPlayer t:f.server.getPlayerList().getPlayers())if(t!=p&&NetworkAuth.verified(t))e.add(NativeMenu.entry(net.minecraft.world.item.Items.PLAYER_HEAD,t.getGameProfile().getName(),"Complete o valor no chat",()->SkyFeatures.suggest(p,"/pay "+t.getGameProfile().getName()+" ")));NativeMenu.open(p,"Transferir Money",e);}
    /**
     * Ranking order comes from iterating ledger.ranking(). For each entry, the stored player
     * records are scanned for a matching accountId to find a name, falling back to "Jogador".
     */
    void top(ServerPlayer p){List<NativeMenu.Entry>e=new ArrayList<>();int n=0;for(var v:ledger.ranking().entrySet()){String name=f.state.data.getAsJsonObject("players").entrySet().stream().map(x->x.getValue().getAsJsonObject()).filter(x->x.has("accountId")&&v.getKey().equals(x.get("accountId").getAsString())).map(x->x.get("name").getAsString()).findFirst().orElse("Jogador");e.add(NativeMenu.entry(net.minecraft.world.item.Items.PLAYER_HEAD,"#"+(++n)+" "+name,money(v.getValue()),null));}
        if(e.isEmpty())e.add(NativeMenu.entry(net.minecraft.world.item.Items.GOLD_INGOT,"Ranking vazio","Nenhum saldo foi criado artificialmente",null));NativeMenu.open(p,"Money Top",e);}
    /**
     * Each click re-checks verification and then rolls 0 to 99. Rolls 0–59 give 10000 cents, 60–89
     * give 25000 and 90–99 give 50000, so a roll of 75 pays 250 coins. The reward message appears
     * only when openCrate returns true. The menu then reopens so the key count is current.
     */
    void crates(ServerPlayer p){if(ledger==null){f.send(p,"Caixas indisponíveis.");return;}int k=ledger.keys(id(p));List<NativeMenu.Entry>e=new ArrayList<>();e.add(NativeMenu.entry(net.minecraft.world.item.Items.TRIPWIRE_HOOK,"Suas chaves: "+k,"Chaves gratuitas de recompensas\nSem compra por Cash ou dinheiro real",null));e.add(NativeMenu.entry(net.minecraft.world.item.Items.CHEST,"Caixa de recompensas","100 Money: 60%\n250 Money: 30%\n500 Money: 10%\nAbrir consome 1 chave",()->{if(!NetworkAuth.verified(p))return;run(p.createCommandSourceStack(),()->{int r=new SecureRandom().nextInt(100);long c=r<60?10000:r<90?25000:50000;if(ledger.openCrate(UUID.randomUUID().toString(),id(p),c))f.send(p,"Caixa aberta: +"+money(c)+".");crates(p);return 1;});}));e.add(NativeMenu.entry(net.minecraft.world.item.Items.ARROW,"Voltar","Menu principal",()->f.open(p,"menu")));NativeMenu.open(p,"Crates",e);}
    /**
     * Lets command lambdas throw checked exceptions, which run catches.
     */
    @FunctionalInterface interface Task{int run()throws Exception;}
}
