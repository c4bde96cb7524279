#!/usr/bin/env python3
"""Keeps the build's exclusion list true: compiles every first-commit file under src/main/java (with
stubs/ and the generated R classes), drops each file that has an error and compiles again, until the
rest compiles. Writes the dropped files into pom.xml's <excludes> and, with the first error of each,
into README.md between the exclusion markers. Usage (repository root): python3 scripts/exclusions.py
[--check]  (--check only prints the list and changes nothing)."""
import atexit, glob, os, re, shutil, subprocess, sys, tempfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
tmp = tempfile.mkdtemp(prefix='excl-')
atexit.register(shutil.rmtree, tmp, True)
# the generated R classes, the AARs' classes and the class path, in a build folder of our own
subprocess.run(['mvn', '-B', '-q', f'-Dbuild.dir={tmp}/target', 'generate-sources', 'dependency:build-classpath',
                f'-Dmdep.outputFile={tmp}/cp.txt'], check=True, stdout=subprocess.DEVNULL)
cp = open(f'{tmp}/cp.txt').read().strip().split(':') + [f'{tmp}/target/classes']
git = lambda *a: subprocess.run(['git', *a], capture_output=True, text=True).stdout.split()
first = set(git('ls-tree', '-r', '--name-only', git('rev-list', '--max-parents=0', 'HEAD')[0], 'src/main/java'))
srcs = sorted(glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/**/*.java', recursive=True))
extra = sorted(glob.glob(f'{tmp}/target/generated-sources/r/**/*.java', recursive=True))
excluded, reasons = set(), {}
err = re.compile(r'^(\S+\.java):\d+: error: (.*)\n(?:.*\n)?(?:.*\n)?(?:\s*symbol:\s*(.*)\n)?', re.M)
while True:
    with open(f'{tmp}/args', 'w') as fh:
        fh.write('\n'.join([f for f in srcs if f not in excluded] + extra))
    r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '--release', '17',
                        '-Xmaxerrs', '100000', '-d', f'{tmp}/cls', '-cp', ':'.join(cp), f'@{tmp}/args'],
                       capture_output=True, text=True)
    bad = set()
    for m in err.finditer(r.stderr):
        p = os.path.relpath(os.path.abspath(m.group(1)), root)
        if p not in srcs:
            sys.exit('error in a generated file:\n' + r.stderr[:5000])
        bad.add(p)
        reasons.setdefault(p, m.group(2) + (': ' + m.group(3) if m.group(3) else ''))
    if not bad:
        if r.returncode:
            sys.exit(r.stderr[-3000:])
        break
    excluded |= bad
new = sorted(f for f in excluded if f not in first)
for f in new:
    print(f'warning: a file that the first commit does not have fails and is excluded: {f}: {reasons[f]}')
rel = lambda f: f.split('/', 3)[3] if f.startswith('src/main/java/') else f.split('/', 1)[1]
print(f'{len(excluded)} of {len(srcs)} files excluded')
if '--check' in sys.argv:
    print('\n'.join(f'{rel(f)}\t{reasons[f]}' for f in sorted(excluded)))
    sys.exit(0)
pom = open('pom.xml').read()
body = ''.join(f'            <exclude>{rel(f)}</exclude>\n' for f in sorted(excluded, key=rel))
pom = re.sub(r'<excludes>\n.*?</excludes>', lambda m: '<excludes>\n' + body + '          </excludes>', pom, flags=re.S)
open('pom.xml', 'w').write(pom)
readme = open('README.md').read()
rows = ''.join(f'- `{rel(f)}`: {reasons[f]}\n' for f in sorted(excluded, key=rel))
readme = re.sub(r'(<!-- exclusions:start -->\n).*?(<!-- exclusions:end -->)',
                lambda m: m.group(1) + f'{len(excluded)} files.\n\n' + rows + m.group(2), readme, flags=re.S)
open('README.md', 'w').write(readme)
