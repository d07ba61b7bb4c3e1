package jogadores;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.TurnCompleteCondition;

/**
 * Robot that sweeps the field with radar and gun, keeps off the walls, and focuses fire on the
 * enemy that has hit it most often.
 */
public class Encouraue7ado extends AdvancedRobot{
	
	//CONSTANTES
	private static final int TEMPO_ACEITAVEL_ENTRE_BATIDAS = 0;
	private static final int TEMPO_ESTRAPOLADO_ENTRE_BATIDAS = 1;
	/**
	 * A coordinate closer than this to the far wall counts as near it; the near wall uses a fixed
	 * 100.
	 */
	private static final double ESPACO_MINIMO_PAREDE = 180;
	private static final long TEMPO_MINIMO_ENTRE_BATIDAS = 100;
	/**
	 * With fewer opponents than this, the body turns to face the target instead of dodging.
	 */
	private static final int NUMERO_INIMIGOS_CRITICO = 3;
	/**
	 * An enemy needs at least this many hits on us before it can become the critical target.
	 */
	private static final int NUMERO_HITS_CRITICO = 2;

	//VARIAVEIS
	private double DISTANCIA_DE_FUGA  = 2000;
	private Map<String,Inimigo> mapaDeConhecimento;
	private int maxTiros;
	
	int i=0;
	private int tempoCorrido;
	
	private void ajustaDirecao(ScannedRobotEvent e, double bearingFromGun){
		//SE TIVER POUCOS INIMIGOS, TENTA DEIXAR PARALELO PARA ATIRAR EM SEMI-CIRCULO E EVITAR OS TIROS
		if(getOthers()<NUMERO_INIMIGOS_CRITICO && !alvo.equals(alvoAntigo) || getOthers()<NUMERO_INIMIGOS_CRITICO && tempoCorrido<0){
			setTurnRight(e.getBearing());
			tempoCorrido = 20;
			alvoCritico = null;
			System.out.println("zera tempo corrido");
		}
	}
	
	private double novaVelocidade;
	private double velocidadePadrao = 8.0;
	private String ultimoInimigo;
	private double velocidadeUltimoInimigo;
	
	public void run() {
		
		setColors(Color.red,Color.black,Color.black);
		// HitByBulletEvent at 25 is handled before HitRobotEvent at 5 when both are pending.
		setEventPriority("HitByBulletEvent", 25);
		setEventPriority("HitRobotEvent", 5);
		this.esquerda = true;
		this.listaDeBatidas = new LinkedList<Long>();
		// Lets the gun, and the radar on it, hold their aim while the body turns.
		setAdjustGunForRobotTurn(true);
		
		this.mapaDeConhecimento = new HashMap<String,Inimigo>();
		this.alvo = null;
		this.alvoCritico = null;
		this.maxTiros = 0;
		
		this.tempoCorrido = 10;
		while(true){
			this.novaVelocidade = velocidadePadrao;

			verificaPosicao();
			setTurnGunRight(360);
			setAhead(Double.POSITIVE_INFINITY);
			verificaPosicao(); //o robo caminha e verifica paredes

			setAhead(Double.POSITIVE_INFINITY);
			setTurnLeft(80);
			
			// Blocks until the body turn ends; event handlers still run meanwhile.
			waitFor(new TurnCompleteCondition(this));
			
			setAhead(Double.POSITIVE_INFINITY);
			setTurnRight(180);
			verificaPosicao();
			setTurnGunLeft(360);
			
			waitFor(new TurnCompleteCondition(this));
			
			verificaPosicao();
			execute();
		}
	}

	private void verificaPosicao() {
		if(EstaPertoDaParede(getX(),getBattleFieldWidth())) //Nesse if ele verifica se ta muito perto da parede horizontal
			afastaDaParede("horizontal");
		if(EstaPertoDaParede(getY(),getBattleFieldHeight())) //Nesse if ele verifica se ta muito perto da parede vertical
			afastaDaParede("vertical");
	}

	//Basicamente começa a escolher o local para movimentar-se e se movimenta pra este local
	private void afastaDaParede(String direcao) {
		this.novaVelocidade = 4;

		double heading = getHeading();

		if(direcao.startsWith("h"))
		{ //se for horizontal olha a posicao em funcao da coordenada x...
			if(getX() > getBattleFieldWidth()/2){ //esta na metade direita do campo
				if(heading > 0 && heading < 90){
					setTurnLeft(45+heading);
				}
				else if(heading > 90 && heading < 180){
					setTurnRight(45+heading);
				}

				if(heading > 0 && heading < 180)
					setBack(DISTANCIA_DE_FUGA);
				else
					setAhead(DISTANCIA_DE_FUGA);
			}
			else{
				if(heading > 180 && heading < 270){
					setTurnLeft(45+heading);
				}
				else if(heading > 270 && heading < 360){
					setTurnRight(45+heading);
				}

				if(heading > 0 && heading < 180)
					setAhead(DISTANCIA_DE_FUGA);
				else
					setBack(DISTANCIA_DE_FUGA);
			}
		}
		else{
			if(getY() > getBattleFieldHeight()/2){ //se for vertical olha sempre em funcao da coordenada Y..
				if(heading > 0 && heading < 90){
					setTurnRight(45+heading);
				}
				else if(heading > 270 && heading < 360){
					setTurnRight(45+heading);
				}

				if(heading > 90 && heading < 270)
					setAhead(DISTANCIA_DE_FUGA);
				else
					setBack(DISTANCIA_DE_FUGA);
			}
			else{
				if(heading > 90 && heading < 180){
					setTurnLeft(45+heading);
				}
				else if(heading > 180 && heading < 270){
					setTurnRight(45+heading);
				}

				if(heading > 90 && heading < 270)
					setBack(DISTANCIA_DE_FUGA);
				else
					setAhead(DISTANCIA_DE_FUGA);
			}
		}
	}

	private boolean EstaPertoDaParede(double pos, double bf)
	{
		// Example on an 800-wide field: x=650 leaves 150, which is under 180, so it counts as near
		// the wall.
		if(pos < 100 || bf - pos < ESPACO_MINIMO_PAREDE){
			return true;
		}
		return false;
	}

	boolean atira = true;
	boolean esquerda;
	boolean esquerdaGun;
	String alvo, alvoAntigo;
	String deathRobot;
	LinkedList<Long> listaDeBatidas;
	private String alvoCritico;

	/**
	 * Maps any angle into (-180, 180]; for example 270 becomes -90 and -180 becomes 180.
	 */
	public double normalRelativeAngle(double angle) {
		if (angle > -180 && angle <= 180)
			return angle;
		double fixedAngle = angle;
		while (fixedAngle <= -180)
			fixedAngle += 360;
		while (fixedAngle > 180)
			fixedAngle -= 360;
		return fixedAngle;
	}
	
	public void onScannedRobot(ScannedRobotEvent e){
		// Counts down once per scan; ajustaDirecao restarts it at 20 once it drops below zero.
		this.tempoCorrido--;
		// The previous target is saved before the new one is taken, so a change of target can be
		// detected.
		this.alvoAntigo = alvo;
		this.alvo = e.getName();
		double absoluteBearing = getHeading() + e.getBearing();
		double bearingFromGun = normalRelativeAngle(absoluteBearing - getGunHeading());
		if(getOthers()>NUMERO_INIMIGOS_CRITICO && !alvo.equals(alvoAntigo)){
			setTurnGunLeft(bearingFromGun);
			setBack(Double.POSITIVE_INFINITY);
			setTurnLeft(90);
			setTurnRight(90);
		}
		
		// Ignora quem nao for o alvo critico, salvo se restar um inimigo ou se ele estiver fraco
		if(!(getOthers()==1 || e.getEnergy()<30)){
			if(alvoCritico!=null){
				if(!alvoCritico.equals(alvo)){
					return;
				}
			}
		}
		
		if(Math.abs(bearingFromGun) > 3)
			setTurnGunLeft(bearingFromGun);

		
		// Only fires once the gun is within 3 degrees of the target.
		if(Math.abs(bearingFromGun) <= 3){
			setTurnGunRight(bearingFromGun);
			ajustaDirecao(e, bearingFromGun);
			fogo(e, bearingFromGun);
		} else {
			
			setTurnGunRight(bearingFromGun);
		}
		// Generates another scan event if we see a robot.
		// We only need to call this if the gun (and therefore radar)
		// are not turning.  Otherwise, scan is called automatically.
		if(bearingFromGun == 0)
			scan();

	}

	private void fogo(ScannedRobotEvent e, double bearingFromGun){
		// Fires only when the gun has fully cooled.
		if(getGunHeat() == 0){
			// Power shrinks as aim error grows and never takes the last point of energy; bearing
			// 1.5 and energy 50 give 1.5.
			double potencia = Math.min(3 - Math.abs(bearingFromGun), getEnergy() - 1);
			if(e.getDistance()<100){
				// Robocode caps bullet power at 3.
				setFire(4);
				return;
			}
	        //Com poucos inimigos e alvo distante, da um tiro fraco a cada 2 oportunidades
	        if(getOthers()<=NUMERO_INIMIGOS_CRITICO && e.getDistance()>=300){
	        	// Alternates: one opportunity is skipped and the next fires at power 1.
	        	if(!atira){
					atira = true;	
				}
	        	else{
	        		potencia = 1;
					setFire(potencia);
					atira = false;
	        	}
	        }
	        else{
	        	setFire(potencia);
	        }
		}
	}
	
	//Se o robo que morreu era o alvoCritico, deixa de ter alvo critico
	public void onRobotDeath(RobotDeathEvent event) {
		deathRobot = event.getName();
		if(deathRobot.equals(alvoCritico))
			alvoCritico = null;
	}
	

	public void onHitByBullet(HitByBulletEvent event)
	{
		double inimigoBearing = event.getBearing();
		tiroCerteiro(event);
		
		// If we are facing the bullet, move back
		if(inimigoBearing > -20 && inimigoBearing < 20){
			this.setBack(Double.POSITIVE_INFINITY);
			return;
		}

		// If we are facing away from the bullet, move ahead
		if(inimigoBearing > 160 || inimigoBearing < -160){
			this.setAhead(Double.POSITIVE_INFINITY);
			return;
		}

		// Otherwise turn away from the bullet and move ahead
		if(inimigoBearing > 0)
			setTurnRight(120 - event.getBearing());
		else
			setTurnLeft(120 + event.getBearing());
		
		setAhead(Double.POSITIVE_INFINITY);

	}

	public void onHitWall(HitWallEvent event){
		listaDeBatidas.add(event.getTime());
		
		//SE BATE NORMALMENTE PARA E VERIFICA CANTOS MUITO PERTO.
		if(verificaEntreBatidas() == TEMPO_ACEITAVEL_ENTRE_BATIDAS){
			verificaPosicao();
		} else {
		//SE ELE BATEU MUITO RAPIDO E MUITAS VEZES DESVIA E DA RE.
			setBack(6000);
			// Blocking turn; it finishes before this handler returns.
			turnLeft(90);
		}
	}

	public void onHitRobot(HitRobotEvent e){
		double absoluteBearing = getHeading() + e.getBearing();
		double bearingFromGun = normalRelativeAngle(absoluteBearing - getGunHeading());
		setTurnGunRight(bearingFromGun);

		if(bearingFromGun > -10 && bearingFromGun < 10)
			fire(3);
		
		if(e.isMyFault())
			setTurnRight(100);
		
		else if(e.getBearing() > -20 && e.getBearing() < 20){
			setBack(200);
			setTurnRight(90);
			}
		else
			setAhead(300);
	}


	private void turn(double v){
		// Alternates the turn direction on each call.
		if(esquerda){
			turnLeft(v);
			esquerda = false;
		}
		else{
			turnRight(v);
			esquerda = true;
		}
	}
	private void turnGun(double v){
		if(esquerda){
			setTurnGunLeft(v);
			esquerdaGun = false;
		}
		else{
			setTurnGunRight(v);
			esquerdaGun = true;
		}
	}

	/**
	 * Counts hits per shooter, creating its entry on the first hit, and may make that shooter the
	 * critical target.
	 */
	private void tiroCerteiro(HitByBulletEvent e){
		String nomeInimigo = e.getName();

		if(!mapaDeConhecimento.containsKey(nomeInimigo))
			mapaDeConhecimento.put(nomeInimigo, new Inimigo(nomeInimigo));

		//Caso inimigo ja exista no mapa apenas adiciona mais um hit
		Inimigo inimigo = mapaDeConhecimento.get(nomeInimigo);
		inimigo.addTirosRecebidos(1);
		System.out.println("verificando se inimigo eh critico! "+nomeInimigo);

		if(inimigo.isCritico()){
			System.out.println(nomeInimigo + " EH INIMIGO CRITICO!!!");
			this.alvoCritico = nomeInimigo;
			setTurnRight(e.getBearing());
		}
	}

	private int verificaEntreBatidas(){
		// With fewer than three hits on record, hitting the wall counts as normal.
		if(listaDeBatidas.size() < 3)
			return TEMPO_ACEITAVEL_ENTRE_BATIDAS;
		ListIterator<Long> it = listaDeBatidas.listIterator(listaDeBatidas.size());
		// Compares the latest hit with the one two before it; hits at ticks 50, 90 and 130 give a
		// gap of 80.
		Long tempoUltimaBatida = it.previous();
		it.previous();
		Long tempoDuasBatidasAnteriores = it.previous();

		long diferença = tempoUltimaBatida - tempoDuasBatidasAnteriores;
		if (diferença>TEMPO_MINIMO_ENTRE_BATIDAS)
			return TEMPO_ACEITAVEL_ENTRE_BATIDAS;
		return TEMPO_ESTRAPOLADO_ENTRE_BATIDAS;
	}
	
	
	private class Inimigo
	{
		String nomeInimigo;
		int tirosRecebidos;
		int tirosDeAtaque = 0;
		double velocidade;
		double x;
		double y;
		int priority;

		//Construtor
		public Inimigo(String nome)
		{
			this.nomeInimigo = nome;
			this.tirosRecebidos = 0;
		}
		
		public int getTirosRecebidos(){
			return this.tirosRecebidos;
		}
		
		public void addTirosRecebidos(int tiros){
			this.tirosRecebidos += tiros;
			// maxTiros holds the highest hit count among all enemies.
			if(this.tirosRecebidos>=maxTiros)
				maxTiros = this.tirosRecebidos;
		}
		
		public boolean isCritico(){
			
			// Critical only with at least two hits, a count equal to the highest one (ties
			// allowed), and no other critical target already chosen.
			if(tirosRecebidos < NUMERO_HITS_CRITICO)
				return false;
			if(tirosRecebidos < maxTiros)
				return false;
			if(alvoCritico == null)
				return true;
			if(this.nomeInimigo.equals(alvoCritico))
				return true;
			
			return false;
		}
		
		public String getInimigoCritico()
		{
			return "";
		}
		
		public String getTipoInimigo(String nomeInimigo)
		{
			return "";
		}
		
		private void novoInimigoCritico(String nome){
			
		}

		public void setVelocidade(double v) {
			this.velocidade = v;
		}

		public void recebeuTiro() {
			this.tirosRecebidos++;
		}

		public void acertouTiroDeAtaque() {
			this.tirosDeAtaque++;
		}

	}

}
