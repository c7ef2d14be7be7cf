// Stand-in for the host class net.minecraft.client.model.PlayerModel: only what the mod uses (see README, stubs/).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;

    /**
     * The slim flag is ignored and the ear and cloak parts are never fetched, whereas the real
     * PlayerModel keeps the flag and both parts.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.f_103374_ = root.m_171324_("left_sleeve");
        this.f_103375_ = root.m_171324_("right_sleeve");
        this.f_103376_ = root.m_171324_("left_pants");
        this.f_103377_ = root.m_171324_("right_pants");
        this.f_103378_ = root.m_171324_("jacket");
    }

    public static MeshDefinition m_170825_(CubeDeformation grow, boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Sleeves, pants and jacket grow by a fixed 0.25, and the hat by a fixed 0.5, whatever
        // grow is, whereas the real mesh adds these amounts to the given deformation.
        CubeDeformation outer = new CubeDeformation(0.25F);
        float armWidth = slim ? 3.0F : 4.0F;
        float armY = slim ? 2.5F : 2.0F;
        root.m_171599_("head", box(0, 0, -4, -8, -4, 8, 8, 8, grow), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        root.m_171599_("hat", box(32, 0, -4, -8, -4, 8, 8, 8, new CubeDeformation(0.5F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        root.m_171599_("body", box(16, 16, -4, 0, -2, 8, 12, 4, grow), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        root.m_171599_("jacket", box(16, 32, -4, 0, -2, 8, 12, 4, outer), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        root.m_171599_("right_arm", box(40, 16, 1 - armWidth, -2, -2, armWidth, 12, 4, grow), PartPose.m_171419_(-5.0F, armY, 0.0F));
        root.m_171599_("right_sleeve", box(40, 32, 1 - armWidth, -2, -2, armWidth, 12, 4, outer), PartPose.m_171419_(-5.0F, armY, 0.0F));
        root.m_171599_("left_arm", box(32, 48, -1, -2, -2, armWidth, 12, 4, grow), PartPose.m_171419_(5.0F, armY, 0.0F));
        root.m_171599_("left_sleeve", box(48, 48, -1, -2, -2, armWidth, 12, 4, outer), PartPose.m_171419_(5.0F, armY, 0.0F));
        root.m_171599_("right_leg", box(0, 16, -2, 0, -2, 4, 12, 4, grow), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("right_pants", box(0, 32, -2, 0, -2, 4, 12, 4, outer), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", box(16, 48, -2, 0, -2, 4, 12, 4, grow), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("left_pants", box(0, 48, -2, 0, -2, 4, 12, 4, outer), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("ear", box(24, 0, -3, -6, -1, 6, 6, 1, grow), PartPose.f_171404_);
        root.m_171599_("cloak", box(0, 0, -5, 0, -1, 10, 16, 1, grow), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        return mesh;
    }

    private static CubeListBuilder box(int u, int v, float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171488_(x, y, z, w, h, d, grow);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103378_.m_104315_(f_102810_);
    }

    @Override
    protected ModelPart[] parts() {
        return new ModelPart[] {f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_,
            f_103378_, f_103375_, f_103374_, f_103377_, f_103376_};
    }
}
