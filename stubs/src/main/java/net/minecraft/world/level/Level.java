// Stand-in for the host class net.minecraft.world.level.Level: only what the mod uses (see README, stubs/).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected int minBuildHeight = -64;
    protected int buildHeight = 384;
    protected long gameTime;
    protected long dayTime;
    protected GameRules gameRules = new GameRules();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    // The generator's flat ground, from the bottom (minBuildHeight) up: every column of a never-set block.
    protected List<BlockState> ground = List.of();
    public final List<PlayedSound> sounds = new ArrayList<>();

    public record PlayedSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long getGameTime() {
        return m_46467_();
    }

    /**
     * Day here is the first half of each 24000-tick cycle of dayTime, so 11999 is day and 12000 is
     * night, while the game judges by how dark the sky is.
     */
    public boolean m_46461_() {
        return dayTime % 24000L < 12000L;
    }

    // Host: one tick of time passes.
    public void advanceTime() {
        gameTime++;
        dayTime++;
    }

    /**
     * Always EASY in this stub, whatever the world is set to.
     */
    @Override
    public Difficulty m_46791_() {
        return Difficulty.EASY;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance();
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public int m_141937_() {
        return minBuildHeight;
    }

    public int m_151558_() {
        return minBuildHeight + buildHeight;
    }

    /**
     * Every position counts as loaded here, even one outside the build height.
     */
    public boolean m_46805_(BlockPos pos) {
        return true;
    }

    private static long column(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public BlockState m_8055_(BlockPos pos) {
        return blockAt(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    private BlockState blockAt(int x, int y, int z) {
        TreeMap<Integer, BlockState> col = columns.get(column(x, z));
        BlockState state = col == null ? null : col.get(y);
        return state == null ? groundAt(y) : state;
    }

    private BlockState groundAt(int y) {
        int i = y - minBuildHeight;
        return i >= 0 && i < ground.size() ? ground.get(i) : Blocks.f_50016_.m_49966_();
    }

    /**
     * The flags are ignored and no neighbour or client updates happen; unlike the game, setting
     * the state a block already has still returns true.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        int y = pos.m_123342_();
        if (y < m_141937_() || y >= m_151558_()) {
            return false;
        }
        long key = column(pos.m_123341_(), pos.m_123343_());
        if (state.m_60795_() && groundAt(y).m_60795_()) {
            TreeMap<Integer, BlockState> col = columns.get(key);
            if (col != null) {
                col.remove(y);
            }
        } else {
            columns.computeIfAbsent(key, k -> new TreeMap<>()).put(y, state);
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    public Object m_7702_(BlockPos pos) {
        return null;
    }

    /**
     * The heightmap type is ignored here, so every kind gives the same height.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> col = columns.get(column(x, z));
        int top = Math.max(col == null || col.isEmpty() ? minBuildHeight : col.lastKey(), minBuildHeight + ground.size() - 1);
        for (int y = top; y >= minBuildHeight; y--) {
            if (!blockAt(x, y, z).m_60795_()) {
                return y + 1;
            }
        }
        return minBuildHeight;
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    private boolean collides(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        return !blockAt(x, y, z).m_60812_(this, pos).m_83281_();
    }

    /**
     * Only blocks are checked here, each as a full cell, not entities or the world border as in
     * the game.
     */
    public boolean m_45786_(Entity entity) {
        AABB box = entity.m_20191_();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (collides(x, y, z)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The block and fluid modes of the context play no part here; every cell whose block is
     * neither air nor water stops the ray as a full cube.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from;
        Vec3 to = context.to;
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - start[0], to.f_82480_ - start[1], to.f_82481_ - start[2]};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] inc = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(start[i]);
            step[i] = delta[i] > 0 ? 1 : delta[i] < 0 ? -1 : 0;
            inc[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / delta[i]);
            next[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : ((step[i] > 0 ? cell[i] + 1 : cell[i]) - start[i]) / delta[i];
        }
        Direction[][] faces = {{Direction.EAST, Direction.WEST}, {Direction.UP, Direction.DOWN}, {Direction.SOUTH, Direction.NORTH}};
        Direction face = nearest(delta, true);
        double t = 0.0D;
        while (t <= 1.0D) {
            if (collides(cell[0], cell[1], cell[2])) {
                return new BlockHitResult(new Vec3(start[0] + delta[0] * t, start[1] + delta[1] * t, start[2] + delta[2] * t), face,
                        new BlockPos(cell[0], cell[1], cell[2]), false);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            next[axis] += inc[axis];
            cell[axis] += step[axis];
            face = faces[axis][step[axis] > 0 ? 1 : 0];
        }
        return BlockHitResult.m_82426_(to, nearest(delta, false), BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    private static Direction nearest(double[] d, boolean reversed) {
        int axis = Math.abs(d[0]) >= Math.abs(d[1]) ? (Math.abs(d[0]) >= Math.abs(d[2]) ? 0 : 2) : (Math.abs(d[1]) >= Math.abs(d[2]) ? 1 : 2);
        boolean positive = (d[axis] >= 0) != reversed;
        return switch (axis) {
            case 0 -> positive ? Direction.EAST : Direction.WEST;
            case 1 -> positive ? Direction.UP : Direction.DOWN;
            default -> positive ? Direction.SOUTH : Direction.NORTH;
        };
    }

    protected boolean contains(Entity entity) {
        return !entity.m_213877_() && entity.m_9236_() == this;
    }

    // Host: the entities in this level now (removed ones and ones moved to another level are left out).
    public List<Entity> entities() {
        entities.removeIf(e -> !contains(e));
        return new ArrayList<>(entities);
    }

    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public Entity m_6815_(int id) {
        return entities().stream().filter(e -> e.m_19879_() == id).findFirst().orElse(null);
    }

    public List<? extends Player> m_6907_() {
        return entities().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public Player m_46003_(UUID uuid) {
        return m_6907_().stream().filter(p -> p.m_20148_().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity e : entities()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && predicate.test(type.cast(e))) {
                result.add(type.cast(e));
            }
        }
        return result;
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(player, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }

    /**
     * Sounds are only recorded in sounds here, not played or sent to anyone.
     */
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(player, x, y, z, sound, source, volume, pitch));
    }
}
