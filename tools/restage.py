#!/usr/bin/env python3
# Recomputes tools/excluded.txt: the largest set of sources that compiles (javac, then kotlinc, repeated),
# keeping the reason already written for a file that stays out.
# Usage: mvn generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt && python3 tools/restage.py . target
import subprocess, sys, os, re, glob, shutil
W, B = map(os.path.abspath, sys.argv[1:3])
old = {}
for l in open(f'{W}/tools/excluded.txt'):
    p = l.rstrip('\n').split('\t', 1)
    if p[0]: old[p[0]] = p[1] if len(p) > 1 else ''
K = os.path.expanduser('~/.m2/repository/org/jetbrains/kotlin')
def j(pat): return glob.glob(os.path.expanduser(pat), recursive=True)[0]
KCP = ':'.join([j(K+'/kotlin-compiler/2.1.0/*.jar'), j(K+'/kotlin-stdlib/2.1.0/kotlin-stdlib-2.1.0.jar'), j(K+'/kotlin-script-runtime/2.1.0/*.jar'),
                j(K+'/kotlin-reflect/**/*.jar'), j('~/.m2/repository/org/jetbrains/intellij/deps/trove4j/**/*.jar'), j(K+'/kotlin-daemon-embeddable/2.1.0/*.jar'),
                j('~/.m2/repository/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.6.4/*.jar'), j('~/.m2/repository/org/jetbrains/annotations/13.0/*.jar')])
cp0 = ':'.join(x for x in open(f'{B}/cp.txt').read().strip().split(':') if 'test-parameter' not in x) + ':' + B + '/classes'
gen = B + '/generated-sources/r'
src = f'{W}/src/main/java'
allj = sorted(os.path.relpath(f, src) for f in glob.glob(src + '/**/*.java', recursive=True))
allk = sorted(os.path.relpath(f, src) for f in glob.glob(src + '/**/*.kt', recursive=True))
stubs = glob.glob(f'{W}/stubs/**/*.java', recursive=True)
gens = glob.glob(gen + '/**/*.java', recursive=True)
def first_err(log, f):
    m = re.search(re.escape(f) + r':\d+: error: (.*)\n(?:.*\n)?\s*symbol:\s*(.*)', log)
    if m: return f'{m.group(1)}: {m.group(2).strip()}'
    m = re.search(re.escape(f) + r':\d+: error: (.*)', log)
    return m.group(1) if m else 'does not compile yet'
def javac(jex, kout):
    files = [f'{src}/{f}' for f in allj if f not in jex] + stubs + gens
    open(f'{B}/ex_srcs.txt', 'w').write('\n'.join(files))
    shutil.rmtree(f'{B}/ex_out', ignore_errors=True); os.makedirs(f'{B}/ex_out')
    r = subprocess.run(['javac', '-J-Xmx8g', '-proc:none', '--release', '8', '-nowarn', '-Xmaxerrs', '1000000', '-encoding', 'UTF-8',
                        '-XDshould-stop.ifError=FLOW', '-d', f'{B}/ex_out', '-cp', cp0 + ':' + kout, f'@{B}/ex_srcs.txt'], capture_output=True, text=True)
    log = r.stdout + r.stderr
    if re.search(r'stubs/\S+?\.java:\d+: error', log): print('STUBS FAIL', log[:2000]); sys.exit(1)
    return {f: old.get(f) or first_err(log, src + '/' + f) for f in set(re.findall(re.escape(src) + r'/(\S+?\.java):\d+: error', log))}
def kotlinc(jex, kex):
    st = f'{B}/ex_kst'; shutil.rmtree(st, ignore_errors=True)
    for f in [x for x in allj if x not in jex] + [x for x in allk if x not in kex]:
        os.makedirs(os.path.dirname(f'{st}/{f}'), exist_ok=True); os.symlink(f'{src}/{f}', f'{st}/{f}')
    for f in stubs:
        rel = os.path.relpath(f, f'{W}/stubs'); os.makedirs(os.path.dirname(f'{st}/{rel}'), exist_ok=True); os.symlink(f, f'{st}/{rel}')
    shutil.rmtree(f'{B}/ex_kout', ignore_errors=True)
    r = subprocess.run(['java', '-Xmx6g', '-cp', KCP, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-no-stdlib', '-no-reflect', '-jvm-target', '1.8',
                        '-Xnullability-annotations=@android.annotation:warn', '-nowarn', '-cp', cp0 + ':' + j(K+'/kotlin-stdlib/2.1.0/kotlin-stdlib-2.1.0.jar'),
                        '-d', f'{B}/ex_kout', st, gen], capture_output=True, text=True)
    log = r.stdout + r.stderr
    bad = set(re.findall(r'ex_kst/(\S+?\.kt):\d+:\d+: error', log))
    if not bad and r.returncode != 0:
        m = re.search(r'File being compiled: \S*?ex_kst/(\S+?\.kt)', log)
        if not m: print(log[-3000:]); sys.exit(1)
        bad = {m.group(1)}
    out = {}
    for f in bad:
        m = re.search(r'ex_kst/' + re.escape(f) + r':\d+:\d+: error: (.*)', log)
        out[f] = old.get(f) or ('Kotlin: ' + (m.group(1) if m else 'does not compile yet'))
    return out
# Kotlin and Java may need each other, so both start with every file and drop what fails until both compile.
jex, kex = {}, {}
for it in range(30):
    kbad = kotlinc(jex, kex); kex.update(kbad)
    print(f'iter {it}: kotlin -{len(kbad)}', flush=True)
    if kbad: continue
    jn = 0
    while True:
        jbad = javac(jex, f'{B}/ex_kout'); jex.update(jbad); jn += len(jbad)
        print(f'  java -{len(jbad)}', flush=True)
        if not jbad: break
    if not jn: break
allex = {**jex, **kex}
open(f'{W}/tools/excluded.txt', 'w').write(''.join(f'{f}\t{allex[f]}\n' for f in sorted(allex)) + ''.join(f'{k}\t{v}\n' for k, v in old.items() if k.startswith('test/')))
print('excluded', len(jex), 'java', len(kex), 'kt')
