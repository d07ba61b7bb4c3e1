/*
 * Checks the robot's behaviour in real Robocode battles run through Batalha, reading the recorded
 * turn snapshots, the new bullets from tirosNovos and our robot's printed output. Three tests
 * share one cached duel against SittingDuck. The other tests each run their own battle with fixed
 * start positions. Index 0 is always our robot, because robots keep the order of the list passed
 * to Batalha.roda.
 */
package jogadores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

/**
 * Each job of the robot, checked in real battles of the Robocode engine. With fixed start positions,
 * -DRANDOMSEED (pom) and no skipped turns (Batalha), every battle repeats exactly.
 */
public class Encouraue7adoTest{

	/**
	 * Holds the duel shared by the tests that use it, so that battle runs once per class load.
	 * Those tests only read it.
	 */
	private static Batalha duelo;

	//Contra o SittingDuck, comecando perto da parede da direita e indo para ela
	private static Batalha duelo(){
		// Built lazily by the first test that needs it. Positions are x, y and heading per robot:
		// ours at (740, 500) facing 45, the duck at (100, 100) facing 0.
		if(duelo == null)
			duelo = Batalha.roda("jogadores.Encouraue7ado*,sample.SittingDuck", 740, 500, 45, 100, 100, 0);
		return duelo;
	}

	//Quantos graus o robo esta fora da linha do tiro
	private static double erro(IBulletSnapshot tiro, IRobotSnapshot robo){
		// atan2 takes dx before dy, so the angle follows Robocode's convention of 0 at north,
		// growing clockwise. For example, a robot straight north of a bullet heading east (pi/2)
		// gives 90.
		return Math.abs(Math.toDegrees(Utils.normalRelativeAngle(
				Math.atan2(robo.getX() - tiro.getX(), robo.getY() - tiro.getY()) - tiro.getHeading())));
	}

	@Test
	public void entraNaBatalhaEPatrulha(){
		Batalha b = duelo();
		assertEquals(Color.red.getRGB(), b.robo(0).getBodyColor());
		assertEquals(Color.black.getRGB(), b.robo(0).getGunColor());
		assertEquals(Color.black.getRGB(), b.robo(0).getRadarColor());
		double direita = 0, esquerda = 0, velocidade = 0;
		for(int i = 1; i < b.turnos.size(); i++){
			// The difference is normalized so that crossing north counts as a small step: going
			// from 359 to 1 degrees gives +2, not -358.
			double giro = Math.toDegrees(Utils.normalRelativeAngle(b.robo(i).getGunHeading() - b.robo(i-1).getGunHeading()));
			direita += Math.max(giro, 0);
			esquerda -= Math.min(giro, 0);
			velocidade = Math.max(velocidade, b.robo(i).getVelocity());
		}
		// 8 is the engine's top speed, so the robot must reach full speed at some point.
		assertEquals(8, velocidade, 0);
		assertTrue("varre com o canhao para os dois lados", direita >= 360 && esquerda >= 360);
	}

	@Test
	public void miraEAtiraNoQueEscaneia(){
		Batalha b = duelo();
		// Indexed results follow the list order, so entry 0 holds our robot's wins.
		assertEquals("vence o round", 1, b.resultados[0].getFirsts());
		int tiros = 0;
		for(int i = 0; i < b.turnos.size(); i++)
			for(IBulletSnapshot tiro : b.tirosNovos(i))
				if(tiro.getOwnerIndex() == 0 && tiro.getState() == BulletState.MOVING){
					IRobotSnapshot pato = b.turnos.get(i).getRobots()[1];
					double distancia = Math.hypot(pato.getX() - b.robo(i).getX(), pato.getY() - b.robo(i).getY());
					assertTrue("atira so com o canhao no alvo", erro(tiro, pato) < 8);
					// Shots fired between 90 and 310 units away have no power rule.
					if(distancia < 90)
						assertEquals("forca maxima de perto", 3, tiro.getPower(), 1e-9);
					if(distancia > 310)
						assertEquals("tiro fraco de longe", 1, tiro.getPower(), 1e-9);
					tiros++;
				}
		assertTrue(tiros > 5);
		//Com o alvo a ate 3 graus, o canhao gira na direcao dele
		int aproxima = 0, afasta = 0;
		for(int i = 0; i + 1 < b.turnos.size(); i++){
			IRobotSnapshot pato = b.turnos.get(i).getRobots()[1];
			// This is the bearing to the duck relative to our gun, with the same atan2 convention
			// as erro.
			double alvo = Utils.normalRelativeAngle(Math.atan2(pato.getX() - b.robo(i).getX(), pato.getY() - b.robo(i).getY()) - b.robo(i).getGunHeading());
			double giro = Utils.normalRelativeAngle(b.robo(i+1).getGunHeading() - b.robo(i).getGunHeading());
			// Turns where the gun stays still are skipped. A positive product means the gun turns
			// the same way as the target's offset.
			if(Math.abs(alvo) <= Math.toRadians(3) && giro != 0){
				if(giro * alvo > 0)
					aproxima++;
				else
					afasta++;
			}
		}
		assertTrue(aproxima + " giros para o alvo, " + afasta + " para longe", afasta * 10 < aproxima);
	}

	@Test
	public void ficaLongeDasParedes(){
		Batalha b = duelo();
		int naParede = 0, vivo = 0, rapida = -1;
		List<Integer> batidas = new ArrayList<Integer>();
		for(int i = 0; i < b.turnos.size(); i++)
			if(b.robo(i).getState() != RobotState.DEAD){
				vivo++;
				if(b.robo(i).getState() == RobotState.HIT_WALL){
					naParede++;
					batidas.add(i);
					// Every turn spent in HIT_WALL adds an entry. With entries at turns 40, 90 and
					// 130, 130 - 40 = 90 ≤ 100, so rapida becomes 130.
					if(rapida < 0 && batidas.size() >= 3 && i - batidas.get(batidas.size() - 3) <= 100)
						rapida = i;
				}
			}
		// Our robot may touch a wall in under 5% of the turns it is alive.
		assertTrue(naParede + " de " + vivo + " turnos contra a parede", naParede * 20 < vivo);
		//Na terceira batida em menos de 100 turnos ele vira 90 graus para a esquerda
		assertTrue(rapida >= 0);
		double giro = 0;
		// A negative relative heading means a counter-clockwise turn, which is to the left.
		// Reading 12 turns ahead needs the battle to last that long after rapida.
		for(int i = rapida; i < rapida + 12; i++)
			giro = Math.min(giro, Utils.normalRelativeAngle(b.robo(i).getBodyHeading() - b.robo(rapida).getBodyHeading()));
		assertTrue("vira para a esquerda depois de tres batidas seguidas", giro < Math.toRadians(-80));
	}

	@Test
	public void focaNoInimigoQueMaisAcertou(){
		Batalha b = Batalha.roda("jogadores.Encouraue7ado*,sample.Fire,sample.Fire,sample.Fire",
				600, 300, 270, 574, 197, 0, 96, 505, 0, 88, 246, 0);
		Map<String,Integer> acertos = new HashMap<String,Integer>();
		String critico = null;
		int criticos = 0, tirosDepoisDaMorte = 0;
		boolean morreu = false;
		// These markers are matched against the text our robot prints each turn.
		String verificando = "verificando se inimigo eh critico! ", ehCritico = " EH INIMIGO CRITICO!!!";
		for(int i = 0; i < b.turnos.size(); i++){
			for(String linha : b.robo(i).getOutputStreamSnapshot().split("\n")){
				if(linha.startsWith(verificando))
					acertos.merge(linha.substring(verificando.length()), 1, Integer::sum);
				if(linha.endsWith(ehCritico)){
					critico = linha.substring(0, linha.length() - ehCritico.length());
					// The robot's choice must have been checked at least twice and tie for the
					// most checks of any name.
					assertTrue(acertos.get(critico) >= 2 && acertos.get(critico).equals(Collections.max(acertos.values())));
					criticos++;
				}
			}
			IRobotSnapshot[] robos = b.turnos.get(i).getRobots();
			int vivos = 0;
			for(IRobotSnapshot r : robos){
				if(r.getState() != RobotState.DEAD)
					vivos++;
				else if(r.getName().equals(critico)){
					critico = null;
					morreu = true;
				}
			}
			for(IBulletSnapshot tiro : b.tirosNovos(i))
				if(tiro.getOwnerIndex() == 0 && tiro.getState() == BulletState.MOVING && vivos > 2){
					//Com os tres vivos, so atira no critico ou em quem tem menos de 30 de energia
					boolean permitido = false;
					for(IRobotSnapshot r : robos)
						permitido |= r != robos[0] && r.getState() != RobotState.DEAD && erro(tiro, r) < 8
								&& (r.getName().equals(critico) || r.getEnergy() < 30);
					// The rule is enforced only while a critical target exists and all four robots
					// are alive.
					assertTrue("ignora os outros", permitido || critico == null || vivos < 4);
					if(morreu)
						tirosDepoisDaMorte++;
				}
		}
		assertTrue(criticos > 0);
		assertTrue("a morte do critico libera os outros alvos", tirosDepoisDaMorte > 0);
	}

	@Test
	public void recuaQuandoAtingidoDeFrente(){
		//Dois TrackFire, a frente e atras, miram direto nele
		Batalha b = Batalha.roda("jogadores.Encouraue7ado*,sample.TrackFire,sample.TrackFire", 400, 300, 0, 400, 500, 180, 400, 100, 0);
		int deFrente = 0, recuos = 0;
		// Adding pi to the bullet heading points back at the shooter. If that is within 20 degrees
		// of our body heading, the hit came from the front. The robot must also still be alive two
		// turns later.
		for(int i = 0; i + 2 < b.turnos.size(); i++)
			for(IBulletSnapshot tiro : b.tirosNovos(i))
				if(tiro.getVictimIndex() == 0 && tiro.getState() == BulletState.HIT_VICTIM && b.robo(i+2).getState() != RobotState.DEAD
						&& Math.abs(Utils.normalRelativeAngle(tiro.getHeading() + Math.PI - b.robo(i).getBodyHeading())) < Math.toRadians(20)){
					deFrente++;
					//A patrulha pode retomar o caminho logo depois, mas na maioria das vezes ele freia ou da re
					if(Math.min(b.robo(i+1).getVelocity(), b.robo(i+2).getVelocity()) < b.robo(i).getVelocity())
						recuos++;
				}
		// Recoils must exceed half of the frontal hits.
		assertTrue(recuos + " recuos em " + deFrente + " tiros de frente", deFrente > 0 && recuos * 2 > deFrente);
	}

	@Test
	public void viraAoBaterNoutroRobo(){
		//O SittingDuck esta logo a frente: o robo bate nele ao sair e, como a culpa e dele, vira
		Batalha b = Batalha.roda("jogadores.Encouraue7ado*,sample.SittingDuck", 400, 300, 0, 400, 340, 0);
		int i = 0;
		// Finds the first turn in which our robot is in collision with another robot.
		while(b.robo(i).getState() != RobotState.HIT_ROBOT)
			i++;
		// A positive normalized heading change three turns later is clockwise, which is a turn to
		// the right.
		assertTrue("vira para a direita", Utils.normalRelativeAngle(b.robo(i+3).getBodyHeading() - b.robo(i).getBodyHeading()) > 0);
	}

	@Test
	public void normalRelativeAngle(){
		Encouraue7ado robo = new Encouraue7ado();
		// The robot's own helper works in degrees and maps 270 to -90. Both -180 and 180 map to
		// 180, so its range is (-180, 180].
		assertEquals(-90, robo.normalRelativeAngle(270), 0);
		assertEquals(180, robo.normalRelativeAngle(-180), 0);
		assertEquals(180, robo.normalRelativeAngle(180), 0);
	}
}
