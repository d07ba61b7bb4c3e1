package jogadores;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSetup;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;

/**
 * Runs one round in the Robocode engine (its home is target, the robots lie in target/robots) and
 * keeps every turn. The first robot of the list is ours.
 */
class Batalha extends BattleAdaptor{

	private static RobocodeEngine motor;

	List<ITurnSnapshot> turnos = new ArrayList<ITurnSnapshot>();
	BattleResults[] resultados;

	//posicoes: x, y e direcao de cada robo, na ordem da lista
	static Batalha roda(String robos, double... posicoes){
		if(motor == null){
			//Tempo de sobra para cada turno: nenhum turno pulado, e a batalha se repete igual
			File config = new File("target/config/robocode.properties");
			config.getParentFile().mkdirs();
			try{
				Files.write(config.toPath(), "robocode.cpu.constant=50000000\n".getBytes());
			} catch(IOException e){
				throw new UncheckedIOException(e);
			}
			RobocodeEngine.setLogMessagesEnabled(false);
			motor = new RobocodeEngine(new File("target"));
		}
		RobotSetup[] inicio = new RobotSetup[posicoes.length/3];
		for(int i = 0; i < inicio.length; i++)
			inicio[i] = new RobotSetup(posicoes[3*i], posicoes[3*i+1], posicoes[3*i+2]);
		Batalha batalha = new Batalha();
		motor.addBattleListener(batalha);
		motor.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), 1, 450, 0.1, 50,
				false, motor.getLocalRepository(robos), inicio), true);
		motor.removeBattleListener(batalha);
		return batalha;
	}

	public void onTurnEnded(TurnEndedEvent e){
		turnos.add(e.getTurnSnapshot());
	}

	public void onBattleCompleted(BattleCompletedEvent e){
		resultados = e.getIndexedResults();
	}

	IRobotSnapshot robo(int turno){
		return turnos.get(turno).getRobots()[0];
	}

	//Os tiros que aparecem neste turno, ou que mudaram de estado desde o anterior
	List<IBulletSnapshot> tirosNovos(int turno){
		List<IBulletSnapshot> novos = new ArrayList<IBulletSnapshot>();
		for(IBulletSnapshot tiro : turnos.get(turno).getBullets()){
			boolean visto = false;
			if(turno > 0)
				for(IBulletSnapshot antes : turnos.get(turno-1).getBullets())
					visto |= antes.getOwnerIndex() == tiro.getOwnerIndex() && antes.getBulletId() == tiro.getBulletId()
							&& antes.getState() == tiro.getState();
			if(!visto)
				novos.add(tiro);
		}
		return novos;
	}
}
